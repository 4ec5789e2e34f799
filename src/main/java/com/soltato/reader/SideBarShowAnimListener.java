/*
 * Runs when the side bar has slid back in, including after a cancel. It clears transitionAnimator
 * and reloads tag data. When read items are hidden and auto refresh is on, it also rebuilds the
 * item list and resets the content. Errors are swallowed.
 */
package com.soltato.reader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class SideBarShowAnimListener extends AnimatorListenerAdapter {
    final PhoneMainController panel;

    SideBarShowAnimListener(PhoneMainController controller) {
        super();
        this.panel = controller;
    }

    @Override public void onAnimationEnd(Animator animation) {
        panel.transitionAnimator = null;

        try {
            panel.tagsFragment.reloadData();
            if (AppSettings.isHideRead() && AppSettings.isAutoRefreshItemsList()) {
                panel.itemsFragment.resetAdapter();
                panel.contentFragment.reset();
            }
        } catch (Throwable t) {
            // pass
        }
    }
}

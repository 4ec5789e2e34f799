/*
 * Ends the card layout's return to the tags. It hides the content, clears transitionAnimator and
 * reloads tag data. When read items are hidden and auto refresh is on, it also rebuilds the item
 * list and resets the content. There is no cancel check, so these steps run after a cancel too.
 */
package com.soltato.reader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.FragmentManager;

final class TagsRevealAnimListener extends AnimatorListenerAdapter {
    final CardMainController panel;
    final FragmentManager fragmentManager;

    TagsRevealAnimListener(CardMainController controller, FragmentManager manager) {
        super();
        this.panel = controller;
        this.fragmentManager = manager;
    }

    @Override public void onAnimationEnd(Animator animation) {
        // This hide sits outside the try, so a failure in it is not swallowed like the reload
        // steps below.
        fragmentManager
                .beginTransaction()
                .hide(panel.contentFragment)
                .commit()
        ;

        panel.transitionAnimator = null;

        try {
            panel.tagsFragment.reloadData();
            if (AppSettings.isHideRead() && AppSettings.isAutoRefreshItemsList()) {
                panel.cardItemsFragment.resetAdapter();
                panel.contentFragment.reset();
            }
        } catch (Throwable t) {
            // pass
        }
    }
}

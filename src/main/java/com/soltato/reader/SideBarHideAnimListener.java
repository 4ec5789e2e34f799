/*
 * Ends the phone side bar's slide-out. It always clears transitionAnimator and refreshes content.
 * Only when the slide was not cancelled does it hide the tags and show the content. Errors in that
 * work are swallowed.
 */
package com.soltato.reader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.FragmentManager;

final class SideBarHideAnimListener extends AnimatorListenerAdapter {
    final PhoneMainController panel;
    final FragmentManager fragmentManager;
    boolean cancelled;

    SideBarHideAnimListener(PhoneMainController controller, FragmentManager manager) {
        super();
        this.panel = controller;
        this.fragmentManager = manager;
    }

    @Override public void onAnimationCancel(Animator animation) {
        // onAnimationEnd also runs after a cancel, such as when showTags reverses the slide, so
        // this flag prevents the fragment swap.
        cancelled = true;
        super.onAnimationCancel(animation);
    }

    @Override public void onAnimationEnd(Animator animation) {
        panel.transitionAnimator = null;

        try {
            panel.contentFragment.refresh();
            if (!cancelled) {
                fragmentManager
                        .beginTransaction()
                        .hide(panel.tagsFragment)
                        .show(panel.contentFragment)
                        .commit()
                ;
            }
        } catch (Throwable t) {
            // pass
        }
    }
}

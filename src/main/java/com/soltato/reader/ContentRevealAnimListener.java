/*
 * Finishes the card layout's content reveal. When the scale-up ends, whether completed or
 * cancelled, it clears transitionAnimator and refreshes the content. Only a completed run hides
 * the tags and item list. Any error in that work is swallowed.
 */
package com.soltato.reader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.FragmentManager;

final class ContentRevealAnimListener extends AnimatorListenerAdapter {
    final CardMainController panel;
    final FragmentManager fragmentManager;
    boolean cancelled;

    ContentRevealAnimListener(CardMainController controller, FragmentManager manager) {
        super();
        this.panel = controller;
        this.fragmentManager = manager;
    }

    @Override public void onAnimationCancel(Animator animation) {
        // Android also calls onAnimationEnd after a cancel, for example when showTags reverses the
        // reveal, so this flag keeps that end from hiding the tags.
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
                        .hide(panel.cardItemsFragment)
                        .commit()
                ;
            }
        } catch (Throwable t) {
            // pass
        }
    }
}

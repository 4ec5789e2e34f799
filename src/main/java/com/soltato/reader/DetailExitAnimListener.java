/*
 * Finishes the animated switch into the item detail layout: it clears the controller's running
 * animation, reselects the current item and refreshes the content pane, and swaps the tags pane
 * for the content pane only when the run was not cancelled.
 */
package com.soltato.reader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.FragmentManager;

class DetailExitAnimListener extends AnimatorListenerAdapter {
	final MainController controller;
	final FragmentManager fragmentManager;
	/**
	 * Set by onAnimationCancel; Android still delivers onAnimationEnd after a cancel, so this flag
	 * is what tells a finished run from a cancelled one.
	 */
	boolean cancelled;

	DetailExitAnimListener(MainController controller, FragmentManager fm) {
		this.controller = controller;
		fragmentManager = fm;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		cancelled = true;
		super.onAnimationCancel(animation);
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		controller.animatorSet = null;
		try {
			controller.itemsFragment.reselectCurrent();
			controller.contentFragment.refresh();
			// a cancelled switch leaves the fragments as they are
			if (!cancelled) {
				fragmentManager
						.beginTransaction()
						.hide(controller.tagsFragment)
						.show(controller.contentFragment)
						.commit();
			}
		} catch (Throwable ignore) {
		}
	}
}

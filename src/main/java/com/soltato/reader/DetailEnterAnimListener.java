/*
 * Runs when the animated switch back to the tags and items layout ends: it clears the controller's
 * running animation, reloads tag data, and, when hide-read and auto-refresh are both set, rebuilds
 * the items list and the content pane.
 */
package com.soltato.reader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class DetailEnterAnimListener extends AnimatorListenerAdapter {
	final MainController controller;

	DetailEnterAnimListener(MainController controller) {
		this.controller = controller;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		controller.animatorSet = null;
		try {
			controller.tagsFragment.reloadData();
			if (AppSettings.isHideRead() && AppSettings.isAutoRefreshItemsList()) {
				controller.itemsFragment.resetAdapter();
				controller.contentFragment.reset();
			}
		} catch (Throwable ignore) {
		}
	}
}

/*
 * Calls the layout's onClose when an animation ends with the content back at offset 0, but only if
 * that close asked for notification.
 */
package com.soltato.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SlidingAnimationListener extends AnimatorListenerAdapter {

	final SlidingLayout layout;

	SlidingAnimationListener(SlidingLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (layout.contentView.getTranslationX() == 0.0f && layout.notifyOnClose && layout.listener != null) {
			layout.listener.onClose();
		}
	}
}

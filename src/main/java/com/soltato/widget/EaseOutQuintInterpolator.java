/*
 * Maps progress t to (t - 1)^5 + 1, so motion starts fast and slows near 1.
 */
package com.soltato.widget;

import android.view.animation.Interpolator;

final class EaseOutQuintInterpolator implements Interpolator {

	@Override
	public float getInterpolation(final float t) {
		float a = t - 1.0f;
		return a * (a * a * a * a) + 1.0f;
	}
}

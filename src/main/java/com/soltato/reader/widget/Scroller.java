package com.soltato.reader.widget;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Animates scroll offsets over time. Callers poll computeScrollOffset each frame, then read
 * getCurrX and getCurrY.
 */
public class Scroller {
	private int mode;

	private int startX;
	private int startY;
	private int finalX;
	private int finalY;

	private int minX;
	private int maxX;
	private int minY;
	private int maxY;

	private int currX;
	private int currY;
	private long startTime;
	private int duration;
	private float durationReciprocal;
	private float deltaX;
	private float deltaY;
	private boolean finished;
	private Interpolator mInterpolator;

	private float viscousFactor;
	private float viscousNormalizer;

	private float velocity;
	/**
	 * Fling distance is applied along this direction. The default is the Y axis only.
	 */
	private float xFlingDirection = 0.0f;
	private float yFlingDirection = 1.0f;
	private final float deceleration;

	private static final int SCROLL_MODE = 0;
	private static final int FLING_MODE = 1;

	/**
	 * Create a Scroller with the specified interpolator. If the interpolator is
	 * null, the default (viscous) interpolator will be used.
	 * 
	 * @param context
	 * @param interpolator
	 */
	public Scroller(Context context, Interpolator interpolator) {
		finished = true;
		mInterpolator = interpolator;
		float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
		// Deceleration in pixels per second squared: 386.0878 in/s² is standard gravity,
		// multiplied by pixels per inch and the system scroll friction.
		deceleration = ppi * 386.0878f * ViewConfiguration.getScrollFriction();
	}

	public Scroller(Context context) {
		this(context, null);
	}

	/**
	 * 
	 * Returns whether the scroller has finished scrolling.
	 * 
	 * @return True if the scroller has finished scrolling, false otherwise.
	 */
	public final boolean isFinished() {
		return finished;
	}

	/**
	 * Returns the current X offset in the scroll.
	 * 
	 * @return The new X offset as an absolute distance from the origin.
	 */
	public final int getCurrX() {
		return currX;
	}

	/**
	 * Returns the current Y offset in the scroll.
	 * 
	 * @return The new Y offset as an absolute distance from the origin.
	 */
	public final int getCurrY() {
		return currY;
	}

	/**
	 * Called when the scroller is computing the scroll offset for the current
	 * time. Returns true when the current position and velocity are valid.
	 * Returns false when the scroll has finished.
	 * 
	 * @return True if the scroll is not finished, false otherwise.
	 */
	public boolean computeScrollOffset() {
		if (finished) {
			return false;
		}

		int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);

		// Once the duration has passed, the position snaps to the final point and the scroll
		// finishes. This call still returns true, so the last frame gets drawn.
		if (timePassed < duration) {
			switch (mode) {
			case SCROLL_MODE:
				float sc = timePassed * durationReciprocal;

				if (mInterpolator == null)
					sc = viscousFluid(sc);
				else
					sc = mInterpolator.getInterpolation(sc);

				currX = startX + Math.round(deltaX * sc);
				currY = startY + Math.round(deltaY * sc);

				// May finish early when rounding already lands on the target.
				if (currX == finalX && currY == finalY) {
					finished = true;
				}

				break;
			case FLING_MODE:
				final float timePassedSeconds = timePassed / 1000.0f;
				// Distance is v·t − a·t²/2. Example: v 2000 px/s, t 0.5 s and a 4000 give 1000 −
				// 500 = 500 px.
				final float distance = velocity * timePassedSeconds - (deceleration * timePassedSeconds * timePassedSeconds / 2.0f);

				currX = startX + Math.round(xFlingDirection * distance);
				// 上限制
				currX = Math.min(currX, maxX);
				// 下限制
				currX = Math.max(currX, minX);

				currY = startY + Math.round(yFlingDirection * distance);
				// 上限制
				currY = Math.min(currY, maxY);
				// 下限制
				currY = Math.max(currY, minY);

				if (currX == finalX && currY == finalY) {
					finished = true;
				}

				break;
			}

		} else {
			currX = finalX;
			currY = finalY;
			finished = true;
		}

		return true;
	}

	/**
	 * Start scrolling by providing a starting point and the distance to travel.
	 * 
	 * @param startX
	 *            Starting horizontal scroll offset in pixels. Positive numbers
	 *            will scroll the content to the left.
	 * @param startY
	 *            Starting vertical scroll offset in pixels. Positive numbers
	 *            will scroll the content up.
	 * @param dx
	 *            Horizontal distance to travel. Positive numbers will scroll
	 *            the content to the left.
	 * @param dy
	 *            Vertical distance to travel. Positive numbers will scroll the
	 *            content up.
	 * @param duration
	 *            Duration of the scroll in milliseconds.
	 */
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		mode = SCROLL_MODE;
		finished = false;
		this.duration = duration;
		startTime = AnimationUtils.currentAnimationTimeMillis();
		this.startX = startX;
		this.startY = startY;
		finalX = startX + dx;
		finalY = startY + dy;
		deltaX = dx;
		deltaY = dy;
		// A duration of 0 makes this Infinity. The first computeScrollOffset then takes the
		// elapsed branch and snaps to the end.
		durationReciprocal = 1.0f / this.duration;
		// This controls the viscous fluid effect (how much of it)
		viscousFactor = 8.0f;
		// The normalizer must be 1 while viscousFluid(1) is measured. Dividing by that result then
		// makes the curve end exactly at 1.
		viscousNormalizer = 1.0f;
		viscousNormalizer = 1.0f / viscousFluid(1.0f);
	}

	/**
	 * Easing curve on 0..1. Below the scaled point 1 it is an exponential approach, above it a
	 * decay toward 1. Both halves meet at 1/e, which with factor 8 happens at x = 0.125.
	 */
	private float viscousFluid(float x) {
		x *= viscousFactor;
		if (x < 1.0f) {
			x -= (1.0f - (float) Math.exp(-x));
		} else {
			final float start = 0.36787944117f; // 1/e == exp(-1)
			x = 1.0f - (float) Math.exp(1.0f - x);
			x = start + x * (1.0f - start);
		}
		x *= viscousNormalizer;
		return x;
	}

	/**
	 * Stops the animation and moves the scroller to the final x and y
	 * position.
	 */
	public void abortAnimation() {
		// Jumps straight to the end with no intermediate frames. The next computeScrollOffset
		// returns false.
		currX = finalX;
		currY = finalY;
		finished = true;
	}
}

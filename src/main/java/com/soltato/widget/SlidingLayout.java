/*
 * A two-child frame in which the second child, the content, slides sideways by translationX to
 * uncover the first, the behind view, which shifts along with a parallax offset. A touch inside an
 * edge strip, or anywhere while open, turns into a drag once a single move step passes the touch
 * slop. On release, either a fast fling or the drag distance decides whether open or animateClose
 * runs a 300 ms eased animation of both views. isOpenState flips as soon as an animation starts,
 * and SlidingAnimationListener reports a notified close when it ends. Direction 1 slides the
 * content right; -1 slides it left.
 */
package com.soltato.widget;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

public class SlidingLayout extends FrameLayout {

	/**
	 * The direction value is multiplied into offsets, so range checks and targets work the same
	 * way for both sides.
	 */
	public static int DIRECTION_NORMAL = 1;

	public static int DIRECTION_REVERSED = -1;

	private static final Interpolator sInterpolator = new EaseOutQuintInterpolator();

	private int direction = DIRECTION_NORMAL;

	private VelocityTracker mVelocityTracker;

	/**
	 * X position of the last handled touch; each move uses only its difference from this value.
	 */
	private float lastTouchX;

	private boolean isDragging;

	/**
	 * The target state, set when an animation toward it begins rather than when it ends.
	 */
	private boolean isOpenState = false;
	private boolean swipeEnabled = true;
	/**
	 * Read by SlidingAnimationListener; true only while a close that asked for notification is in
	 * effect.
	 */
	boolean notifyOnClose = false;

	private final int mTouchSlop, mMinimumVelocity, mMaximumVelocity;

	private Handler mHandler;

	/**
	 * Width of the edge strip where a drag may start while closed; 0 or less means the whole view.
	 */
	private int touchAreaWidth = 0;

	private View behindView = null;
	View contentView = null;

	private GradientDrawable shadowDrawable;
	private final Paint shadowPaint;

	private AnimatorSet animatorSet;

	private boolean useInvalidate;
	private boolean useInvalidateOnAnimation;

	SlidingLayoutListener listener;

	public SlidingLayout(Context context) {
		this(context, null);
	}

	public SlidingLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mHandler = new Handler();

		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

		shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
				0x00000000, 0x30111111, });
		shadowPaint = new Paint();

		useInvalidate = Build.VERSION.SDK_INT < 11;
		useInvalidateOnAnimation = Build.VERSION.SDK_INT >= 16;

		// 48 dp converted to pixels and rounded, for example 96 px at density 2.
		touchAreaWidth = (int)(48 * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setListener(SlidingLayoutListener listener) {
		this.listener = listener;
	}

	/**
	 * set sliding direction
	 *
	 * @param direction {@link #DIRECTION_NORMAL} or
	 * {@link #DIRECTION_REVERSED}.
	 */
	public void setDirection(int direction) {
		this.direction = direction;
		if (direction == DIRECTION_REVERSED) {
			// reverse content shadow
			shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {
					0x01000000, 0x80000000, });
		}
	}

	/**
	 * Puts this layout in place of the decor's first child and adds that child to it. The child
	 * becomes the content only if one view was already added; in an empty layout it becomes the
	 * behind view.
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup windowDecor = (ViewGroup)activity.getWindow().getDecorView();
		ViewGroup top = (ViewGroup)windowDecor.getChildAt(0);
		windowDecor.removeView(top);
		windowDecor.addView(SlidingLayout.this);
		SlidingLayout.this.addView(top);
	}

	/**
	 * say whether enable slide contentView
	 *
	 * @param enable
	 */
	public void setEnableSwipeGesture(boolean enable) {
		swipeEnabled = enable;
	}

	/**
	 * set the width which can use touch offset the content view
	 *
	 * @param width
	 */
	public void setTouchAreaWidth(int width) {
		this.touchAreaWidth = width;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// At most two children are allowed; behindView and contentView stay null until the second
		// child arrives.
		if (getChildCount() >= 2) {
			throw new IllegalStateException("Can't add more than 2 views to a DeckLayout");
		}
		super.addView(child, index, params);
		if (getChildCount() == 2) {
			behindView = getChildAt(0);
			contentView = getChildAt(1);
		}
	}

	/**
	 * used for handle fullscreen mode
	 */
	@SuppressLint("NewApi")
	@Override
	protected boolean fitSystemWindows(Rect insets) {
		// The insets become padding and are reported as consumed.
		setPadding(insets.left, insets.top, insets.right, insets.bottom);
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int shadowWidth = (int)(5 * getResources().getDisplayMetrics().density + 0.5f);
		shadowDrawable.setBounds(0, 0, shadowWidth, h);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Draws all children, then draws them all again while the content is offset; at rest it
		// draws the content again on top.
		if (Math.round(contentView.getTranslationX()) != 0) {
			super.dispatchDraw(canvas);
		} else {
			drawChild(canvas, contentView, getDrawingTime());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (!swipeEnabled) {
			return super.onInterceptTouchEvent(ev);
		}

		final int action = ev.getAction();
		// A move during a drag is claimed at once, without further checks.
		if (action == MotionEvent.ACTION_MOVE && isDragging) {
			return true;
		}

		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE: {
				final float x = ev.getX();
				final int dx = Math.round(x - lastTouchX);
				float futureX = contentView.getTranslationX() + dx;
				// A move can start a drag only if it keeps the offset, in the sliding direction,
				// above 0 and at most the behind width. Example: in the normal direction with a
				// behind width of 300, a futureX of 150 passes, while -5 or 310 falls through to
				// the base handling.
				if (0 < (futureX * direction) && (futureX * direction) <= behindView.getWidth()) {
					if (isInTouchArea(lastTouchX)) {
						// lastTouchX advances on every move, so the slop is compared per step, not
						// against the down position.
						if (Math.abs(dx) > mTouchSlop) {
							isDragging = true;
						}
					}
					lastTouchX = x;
					break;
				} else {
					return super.onInterceptTouchEvent(ev);
				}
			}

			case MotionEvent.ACTION_DOWN:
				lastTouchX = ev.getX();
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isDragging = false;
				break;
		}

		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swipeEnabled) {
			return super.onTouchEvent(ev);
		}
		// The tracker is obtained lazily, reused across gestures and cleared at the end of each
		// one.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// A touch down stops a running animation, so the content can be caught in
				// mid-slide.
				if (animatorSet != null && animatorSet.isRunning()) {
					animatorSet.cancel();
				}
				lastTouchX = ev.getX();
				break;

			case MotionEvent.ACTION_MOVE:
				if (isDragging) {
					int dx = Math.round(ev.getX() - lastTouchX);
					int newOffset = (int)contentView.getTranslationX() + dx;
					// Out-of-range offsets are ignored and the content stays at its last valid
					// place, but lastTouchX still advances.
					if (0 < (newOffset * direction) && (newOffset * direction) <= behindView.getWidth()) {
						contentView.setTranslationX(newOffset);
						behindView.setTranslationX(computeParallax(newOffset));
						// trigger redraw
						invalidateCompat();
					}
					lastTouchX = ev.getX();
				}
				break;

			case MotionEvent.ACTION_UP:
				if (isDragging) {
					final VelocityTracker velocityTracker = mVelocityTracker;
					// Velocity in pixels per second, capped at the system maximum.
					velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
					final float velocityX = velocityTracker.getXVelocity();
					// A fast release in the sliding direction opens; a fast one the other way
					// closes.
					if (Math.abs(velocityX) > mMinimumVelocity) {
						handleFling(velocityX);
					} else {
						settle();
					}
					velocityTracker.clear();
					isDragging = false;
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				mVelocityTracker.clear();
				isDragging = false;
				break;
		}
		return true;
	}

	private boolean isInTouchArea(float x) {
		if (isOpenState) {
			return true;
		} else {
			// In the reversed direction the strip ends at the content's right edge: with a right
			// edge of 1080 and a strip of 96, x must be between 984 and 1080.
			final int realTouchAreaWidth = touchAreaWidth > 0 ? touchAreaWidth : getWidth();
			if (direction == DIRECTION_NORMAL) {
				return 0 <= x && x <= realTouchAreaWidth;
			} else {
				int right = contentView.getLeft() + contentView.getWidth();
				return right - realTouchAreaWidth <= x && x <= right;
			}
		}
	}

	private void handleFling(float velocityX) {
		if ((velocityX * direction) > 0) {
			// The state is first set opposite to the target, because open and animateClose return
			// early when already in their target state.
			isOpenState = false;
			open();
		} else {
			isOpenState = true;
			animateClose(false);
		}
	}

	private void settle() {
		final float translationX = contentView.getTranslationX();
		// In the normal direction with a behind width of 300, this opens past 2 * 300 / 3 = 200
		// px, and reversed past 100 px to the left; the math is integer.
		if (translationX * direction > (direction == DIRECTION_NORMAL ? 2 : 1) * behindView.getWidth() / 3) {
			isOpenState = false;
			open();
		} else {
			isOpenState = true;
			animateClose(false);
		}
	}

	public boolean isOpen() {
		return isOpenState;
	}

	public void open() {
		// Ignored while any animation runs, so an open or close requested mid-animation is
		// dropped.
		if (isOpenState) {
			return;
		}
		if (animatorSet != null && animatorSet.isRunning()) {
			return;
		}
		// onOpen fires as the animation starts, not when it finishes.
		if (listener != null) {
			listener.onOpen();
		}

		isOpenState = true;

		// The normal direction ends at plus the behind width, and the reversed direction at minus
		// it.
		int endX = Math.round(behindView.getWidth() * direction);
		notifyOnClose = false;
		ObjectAnimator contentAnimator = ObjectAnimator.ofFloat(contentView, "translationX", endX);
		ObjectAnimator behindAnimator = ObjectAnimator.ofFloat(behindView, "translationX", computeParallax(endX));
		animatorSet = new AnimatorSet();
		animatorSet.setDuration(300);
		animatorSet.setInterpolator(sInterpolator);
		animatorSet.addListener(animatorListener);

		animatorSet.playTogether(contentAnimator, behindAnimator);
		animatorSet.start();
	}

	public void close() {
		animateClose(true);
	}

	public void animateClose(boolean notifyOnClose) {
		if (!isOpenState) {
			return;
		}
		if (animatorSet != null && animatorSet.isRunning()) {
			return;
		}

		isOpenState = false;
		// close() passes true and drag releases pass false, so only notified closes reach onClose.
		this.notifyOnClose = notifyOnClose;

		ObjectAnimator contentAnimator = ObjectAnimator.ofFloat(contentView, "translationX", 0);
		ObjectAnimator behindAnimator = ObjectAnimator.ofFloat(behindView, "translationX", computeParallax(0));
		animatorSet = new AnimatorSet();
		animatorSet.setDuration(300);
		animatorSet.setInterpolator(sInterpolator);
		animatorSet.addListener(animatorListener);

		animatorSet.playTogether(contentAnimator, behindAnimator);
		animatorSet.start();
	}

	/**
	 * One listener is shared by every animation.
	 */
	private AnimatorListenerAdapter animatorListener = new SlidingAnimationListener(this);

	private float computeParallax(int offset) {
		offset = Math.abs(offset);
		int width = behindView.getWidth();
		// Fraction of the behind width still covered by the content: 1 at rest and 0 when fully
		// open. For a behind width of 300 in the normal direction, offset 0 gives -75 and offset
		// 300 gives 0. In the reversed direction with a view width of 1080, offset 0 gives 780 +
		// 75 = 855 and a fully open offset gives 780.
		float offsetPercentX = 1.f * (width - offset) / width;

		if (direction == DIRECTION_NORMAL) {
			return -offsetPercentX * width * 0.25f;
		} else {
			return getWidth() - width + offsetPercentX * width * 0.25f;
		}

	}

	@TargetApi(16)
	private void invalidateCompat() {
		// From API 16 a redraw is posted for the next animation frame, below API 11 a plain
		// invalidate is posted, and in between nothing is posted.
		if (useInvalidateOnAnimation) {
			postInvalidateOnAnimation();
		} else if (useInvalidate) {
			postInvalidate();
		}
	}
}

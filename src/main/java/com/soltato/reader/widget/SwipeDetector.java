/*
 * Tracks touch velocity during a gesture and, on release, classifies it as a swipe in one of four
 * directions when the speed passes 500 pixels per second. Callers read the result through
 * isSwiping and getDirection.
 */
package com.soltato.reader.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener that records the direction of the last fling; it never
 * consumes the touch events.
 */
public class SwipeDetector implements View.OnTouchListener {

    private SwipeDirection direction = SwipeDirection.None;
    private VelocityTracker mVelocityTracker;
    /**
     * Upper bound for the computed velocity, taken from the platform's scaled maximum fling
     * velocity.
     */
    private int mMaximumVelocity;

    public SwipeDetector(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public boolean isSwiping() {
        return direction != SwipeDirection.None;
    }

    public SwipeDirection getDirection() {
        return direction;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The tracker is created lazily and released on ACTION_UP, so the next gesture after a
        // release starts with a new tracker.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        mVelocityTracker.addMovement(event);

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            // A new press clears the previous result, so isSwiping stays false until a release
            // qualifies.
            direction = SwipeDirection.None;
            break;
        }
        case MotionEvent.ACTION_UP: {
            final VelocityTracker velocityTracker = mVelocityTracker;
            // With a unit of 1000 ms, velocity comes out in pixels per second, clamped to the
            // maximum.
            velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

            final int initialVelocityX = (int) velocityTracker.getXVelocity();
            final int initialVelocityY = (int) velocityTracker.getYVelocity();

            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }

            if (initialVelocityX > 500) {
                direction = SwipeDirection.LR;
            } else if (initialVelocityX < -500) {
                direction = SwipeDirection.RL;
            }

            // The vertical check runs after the horizontal one, so a diagonal fling fast on both
            // axes reports TB or BT. For example, vx=800 and vy=-600 gives BT. Below 500 on both
            // axes, the direction stays as the press set it.
            if (initialVelocityY > 500) {
                direction = SwipeDirection.TB;
            } else if (initialVelocityY < -500) {
                direction = SwipeDirection.BT;
            }
            break;
        }
        }

        return false;
    }

}

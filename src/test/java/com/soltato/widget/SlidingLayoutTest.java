/*
 * Drives a reversed SlidingLayout with synthetic touch events from its right edge and checks that
 * a short drag, held still before the release, leaves the panel closed.
 */
package com.soltato.widget;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.soltato.reader.ReaderTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

@RunWith(ReaderTestRunner.class)
public class SlidingLayoutTest {

    @Test
    public void aShortSlowDragOfAReversedPanelLeavesItClosed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlidingLayout layout = new SlidingLayout(activity);
        // The drag below starts 5 from the right edge, taken as the layout's width after the first
        // layout pass.
        layout.setDirection(SlidingLayout.DIRECTION_REVERSED);
        layout.addView(new View(activity));
        View content = new View(activity);
        content.setClickable(true);
        layout.addView(content);
        activity.setContentView(layout);
        ShadowLooper.idleMainLooper();
        int right = layout.getWidth();

        // a short drag from the right edge, held still before the release
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right - 5, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, right - 25, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, right - 45, 100, 0));
        // A full second at the same x makes the speed at release near zero, so only the 40-pixel
        // distance (from right - 5 to right - 45) can decide.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_MOVE, right - 45, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, right - 45, 100, 0));
        // One second of looper time lets any settling animation finish before isOpen is read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(layout.isOpen());
    }
}

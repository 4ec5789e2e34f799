/*
 * Frame layout that passes touch events to a GestureDetector, so a listener set through
 * setOnDoubleTapListener hears of taps and double taps on the layout or its children. The base
 * listener is a SimpleOnGestureListener, whose callbacks do nothing, so only the double-tap
 * listener acts.
 */
package com.soltato.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class DoubleTapFrameLayout extends FrameLayout {

    private GestureDetector gestureDetector;

    public DoubleTapFrameLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public DoubleTapFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DoubleTapFrameLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener onDoubleTapListener) {
        gestureDetector.setOnDoubleTapListener(onDoubleTapListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning true claims the gesture from its DOWN event, so this view keeps getting the
        // later events the detector needs to spot a second tap.
        return true; //say that we handled this event, greedy
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Events bound for children are also shown to the detector, and the gesture is taken from
        // the children only on events it reports as handled, such as a double tap the listener
        // returns true for.
        return gestureDetector.onTouchEvent(event);
    }

}

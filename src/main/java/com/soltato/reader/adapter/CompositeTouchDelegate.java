/*
 * Combines several TouchDelegates behind one: a down event is offered to each in the order they
 * were added, and the first that accepts it receives the rest of that gesture. Move events go to
 * that delegate, up and cancel events go to it and end the gesture, and every other event returns
 * false.
 */
package com.soltato.reader.adapter;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;

class CompositeTouchDelegate extends TouchDelegate {
    private static final Rect EMPTY_RECT = new Rect();
    private ArrayList delegates;
    private TouchDelegate activeDelegate;

    public CompositeTouchDelegate(View hostView) {
        // The base class gets an empty rectangle, so only the delegates added here decide which
        // touches are taken.
        super(EMPTY_RECT, hostView);
    }

    public void clearDelegates() {
        if (delegates != null) {
            delegates.clear();
        }
    }

    public void addDelegate(TouchDelegate delegate) {
        if (delegates == null) {
            delegates = new ArrayList();
        }

        delegates.add(delegate);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TouchDelegate delegate;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (delegates != null) {
                    for (Object entry : delegates) {
                        delegate = (TouchDelegate) entry;
                        if (delegate != null && delegate.onTouchEvent(event)) {
                            activeDelegate = delegate;
                            return true;
                        }
                    }
                }
                // No delegate took the touch

            default:
                // Reached by unclaimed downs and by any other action, which both return false.
                delegate = null;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                delegate = activeDelegate;
                activeDelegate = null;
                break;

            case MotionEvent.ACTION_MOVE:
                delegate = activeDelegate;
                break;
        }

        return delegate == null ? false : delegate.onTouchEvent(event);
    }
}

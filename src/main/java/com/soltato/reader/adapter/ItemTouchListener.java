/*
 * Lets a row's action-icon touch delegates claim a touch first; touches they decline go to the
 * inherited swipe handling.
 */
package com.soltato.reader.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.soltato.reader.widget.SwipeDetector;

class ItemTouchListener extends SwipeDetector {
    public CompositeTouchDelegate touchDelegate;

    public ItemTouchListener(Context context, CompositeTouchDelegate touchDelegate) {
        super(context);
        this.touchDelegate = touchDelegate;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (touchDelegate != null && touchDelegate.onTouchEvent(event)) {
            return true;
        }

        return super.onTouch(view, event);
    }
}

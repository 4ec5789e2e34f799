/*
 * WebView that, once a touch moves vertically past the touch slop, asks the parent of its target
 * to stop intercepting touches, and lets it intercept again when the gesture ends. The target is
 * this view by default, or another ParentAware given to setParentRequestListener, so the request
 * can reach a different ancestor. Every event still goes on to WebView's own handling.
 */
package com.soltato.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.webkit.WebView;

public class ItemWebView extends WebView implements ParentAware {

    /**
     * Scaled touch slop from ViewConfiguration, in pixels.
     */
    private int touchSlop = 0;
    /**
     * Y of the last DOWN event; move distances are measured from it.
     */
    private float touchDownY = 0;
    private ParentAware parentRequestTarget;

    public ItemWebView(Context context) {
        this(context, null);
    }

    public ItemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        parentRequestTarget = this;
    }

    public void setParentRequestListener(ParentAware target) {
        parentRequestTarget = target;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchDownY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
            // Fall-through
        case MotionEvent.ACTION_CANCEL:
            // Fall-through
        case MotionEvent.ACTION_OUTSIDE:
            // Let the parent intercept touch events again.
            ViewParent target = parentRequestTarget.getParent();
            if (target != null) {
                target.requestDisallowInterceptTouchEvent(false);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Only vertical distance counts: with a slop of 16, a 20 px drag up or down blocks
            // parent interception, while a horizontal swipe does not.
            final int yDiff = (int) Math.abs(event.getY() - touchDownY);
            if (yDiff > touchSlop) {
                target = parentRequestTarget.getParent();
                if (target != null) {
                    target.requestDisallowInterceptTouchEvent(true);
                }
            }
            break;
        }
        return super.onTouchEvent(event);
    }
}

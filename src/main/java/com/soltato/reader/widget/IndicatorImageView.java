/*
 * Image button whose drawable gets the state_expanded state while the expanded flag is set and an
 * empty state otherwise. The state is applied in setExpanded and again before each draw, so every
 * frame matches the flag's current value.
 */
package com.soltato.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class IndicatorImageView extends ImageButton
{

    private static final int[] emptyState = new int[0];
    private static final int[] expandedState = new int[] { android.R.attr.state_expanded };

    private boolean expanded;

    public IndicatorImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public IndicatorImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public IndicatorImageView(Context context)
    {
        super(context);
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
        // An image must already be set, since the drawable is used directly.
        getDrawable().setState(expanded ? expandedState : emptyState);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        getDrawable().setState(expanded ? expandedState : emptyState);
        super.onDraw(canvas);
    }

}

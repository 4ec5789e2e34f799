/*
 * Frame layout that slides horizontally between expanded at x 0 and collapsed at x =
 * collapsedWidth - expandedWidth; with 300 and 60 that is -240. Any click on it goes to a
 * ToggleClickListener created in init. The state is read from the x position, so any negative x
 * counts as collapsed.
 */
package com.soltato.reader.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CollapsibleFrameLayout extends FrameLayout {

    private int collapsedWidth;
    private int expandedWidth;

    public CollapsibleFrameLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CollapsibleFrameLayout(Context context) {
        super(context);
        init();
    }

    public CollapsibleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public int getCollapsedWidth() {
        return collapsedWidth;
    }

    public void setCollapsedWidth(int collapsedWidth) {
        this.collapsedWidth = collapsedWidth;
    }

    public int getExpandedWidth() {
        return expandedWidth;
    }

    public void setExpandedWidth(int expandedWidth) {
        this.expandedWidth = expandedWidth;
    }

    private void init() {
        setClickable(true);
        setOnClickListener(new ToggleClickListener(this));
    }

    // Moves the layout to its collapsed position, animated when the flag is set
    // and the layout is currently shown.
    public void collapse(boolean animate) {
        if (animate) {
            // Animation runs only from an expanded position (x >= 0), so a collapsed layout is not
            // animated again.
            if (getX()>=0) {
                ObjectAnimator.ofFloat(this, "x", collapsedWidth - expandedWidth).start();
            }
        } else  {
            setX(collapsedWidth - expandedWidth);
        }
    }

    public void toggle() {
        float newX;
        // A negative x means collapsed, so toggling animates back to 0; any other x animates to
        // the collapsed offset.
        if (getX()<0) {
            newX=0;
        } else {
            newX=collapsedWidth-expandedWidth;
        }
        ObjectAnimator.ofFloat(this, "x", newX).start();
    }

    public boolean isExpanded() {
        return getX()>=0;
    }

}

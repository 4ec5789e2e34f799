/*
 * The first long click while the bar is not dragging switches it into drag mode: it sets dragging,
 * gives actionsView the theme's action bar item background and pressed state, and consumes the
 * event. Long clicks during a drag return false, leaving them unconsumed.
 */
package com.soltato.reader.widget;

import android.content.res.TypedArray;
import android.view.View;

class NavigationBarLongClickListener implements View.OnLongClickListener {
    NavigationBarLongClickListener(NavigationBar navBar) {
        bar = navBar;
    }

    final NavigationBar bar;

    @Override
    public boolean onLongClick(View v) {
        if (!bar.dragging) {
            bar.dragging = true;
            // Apply item background when long-clicking an action button
            TypedArray typedArray = bar.getContext().getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.actionBarItemBackground });
            if (typedArray != null) {
                bar.actionsView.setBackgroundDrawable(typedArray.getDrawable(0));
                typedArray.recycle();
            }
            bar.actionsView.setPressed(true);
            return true;
        }
        return false;
    }
}

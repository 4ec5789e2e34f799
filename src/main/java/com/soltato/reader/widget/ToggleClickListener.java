/*
 * Click listener that toggles the given CollapsibleFrameLayout whenever the view it is attached to
 * is clicked.
 */
package com.soltato.reader.widget;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final CollapsibleFrameLayout frame;

    ToggleClickListener(CollapsibleFrameLayout frame) {
        this.frame = frame;
    }

    @Override
    public void onClick(View view) {
        frame.toggle();
    }
}

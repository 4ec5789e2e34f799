/*
 * Toggles the tag panel on a tap and flips the expand indicator's selected state with it, keeping
 * the two in step.
 */
package com.soltato.reader;

import android.view.View;

class TagsToggleListener implements View.OnClickListener {
    final MainLayoutController owner;

    TagsToggleListener(MainLayoutController controller) {
        owner = controller;
    }

    @Override
    public void onClick(View view) {
        owner.tagsFrame.toggle();
        owner.expandIndicator.setSelected(!owner.expandIndicator.isSelected());
    }
}

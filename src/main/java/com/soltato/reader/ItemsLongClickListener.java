/*
 * Forwards a long click to the fragment by position and returns false, so this listener does not
 * mark the long press as consumed.
 */
package com.soltato.reader;

import android.view.View;
import android.widget.AdapterView;

class ItemsLongClickListener implements AdapterView.OnItemLongClickListener {
    final ItemsFragment fragment;

    ItemsLongClickListener(ItemsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.notifyItemLongPress(position);
        return false;
    }
}

/*
 * Forwards list taps to the items fragment's selectItem by position. The view and row id are not
 * used.
 */
package com.soltato.reader;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final ItemsFragment owner;

    ItemClickListener(ItemsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        owner.selectItem(position);
    }
}

package com.soltato.reader;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final TagsFragment fragment;

    ItemLongClickListener(TagsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        boolean consume = true;

        this.fragment.expandableList.setItemChecked(position, true);
        // check group
        long packed = this.fragment.expandableList.getExpandableListPosition(position);
        this.fragment.selectedItem = this.fragment.getItemAt(packed);
        // items of type 1 and 5 have no context menu
        if (this.fragment.selectedItem.type == 1
                || this.fragment.selectedItem.type == 5) {
            this.fragment.selectedItem = null;
            consume = false;
        } else if (this.fragment.actionMode != null) {
            // do change then
            this.fragment.updateActionModeTitle(this.fragment.actionMode);
        } else {
            // start
            this.fragment.actionMode = this.fragment
                    .getActivity()
                    .startActionMode(
                            this.fragment.actionModeCallback);
        }

        return consume;
    }

}

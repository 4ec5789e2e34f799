/*
 * Handles a finished page load for ItemsFragment by putting the items at the front of the adapter
 * and reporting the count with type 1. Results from any task other than the fragment's current
 * listTask are ignored.
 */
package com.soltato.reader;

import android.widget.ListView;

import com.soltato.reader.task.LoadListener;
import com.soltato.reader.task.PagedLoadTask;

import java.util.ArrayList;

class ItemsAppendCallback implements LoadListener {
    final ItemsFragment fragment;

    ItemsAppendCallback(ItemsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onItemsLoaded(PagedLoadTask pagedLoadTask, ArrayList items) {
        if (pagedLoadTask == fragment.listTask && fragment.adapter != null) {
            try {
                fragment.adapter.prependItems(items);
                int count = items.size();

                ListView listView = fragment.getListView();
                // Prepending shifts every row down by count, so the checked row moves with it; for
                // example, checked row 3 with 5 new items becomes row 8.
                if (listView.getCheckedItemPosition() >= 0) {
                    // Maintaining selection across page loads
                    listView.setItemChecked(listView.getCheckedItemPosition() + count, true);
                }

                if (fragment.callback != null) {
                    fragment.callback.onItemCountChanged(count, 1);
                }
            } finally {
                // Cleared in finally so the finished task is forgotten even when prepending or
                // notifying throws.
                fragment.listTask = null;
            }
        }
    }
}

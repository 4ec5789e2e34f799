/*
 * Handles a refresh load for ItemsFragment, acting only for the fragment's current pageTask with
 * an adapter present. A non-empty batch replaces the adapter's items, reports the count with type
 * 3 and reselects the remembered item id. An empty batch leaves the list as it was. pageTask is
 * cleared either way.
 */
package com.soltato.reader;

import com.soltato.reader.adapter.PositionListener;
import com.soltato.reader.task.LoadListener;
import com.soltato.reader.task.PagedLoadTask;

import java.util.ArrayList;

class ItemsRefreshCallback implements LoadListener {
    final ItemsFragment fragment;

    ItemsRefreshCallback(ItemsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onItemsLoaded(PagedLoadTask pagedLoadTask, ArrayList items) {
        if (pagedLoadTask == fragment.pageTask && fragment.adapter != null) {
            try {
                fragment.showEmpty();
                if (items.size() > 0) {
                    // Refreshed batch of items
                    if (items.size() < 16) {
                        // No more items are available
                        fragment.adapter.setPositionListener((PositionListener) null);
                    } else {
                        fragment.adapter.setPositionListener(fragment.adapterListener);
                    }

                    fragment.adapter.setItems(items);

                    if (fragment.callback != null) {
                        fragment.callback.onItemCountChanged(
                                items.size(),
                                3);
                    }

                    // An itemId of zero or less skips reselection.
                    if (fragment.itemId > 0) {
                        fragment.selectItemById(fragment.itemId);
                    }
                }
            } finally {
                fragment.pageTask = null;
            }
        }
    }
}

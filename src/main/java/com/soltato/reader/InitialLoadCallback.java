/*
 * Receives the first page of items for the grid fragment. The result is applied only if it comes
 * from the fragment's current itemsTask, so a superseded load is dropped. itemsTask is cleared in
 * finally, even when applying the result throws. An empty result adds nothing and leaves the
 * load-more listener unchanged.
 */
package com.soltato.reader;

import com.soltato.reader.model.Article;
import com.soltato.reader.task.LoadListener;
import com.soltato.reader.task.PagedLoadTask;

import java.util.ArrayList;

class InitialLoadCallback implements LoadListener {
    final GridItemsFragment owner;

    InitialLoadCallback(GridItemsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onItemsLoaded(PagedLoadTask task, ArrayList<Article> items) {
        if (task == owner.itemsTask) {
            try {
                owner.onLoadEnd();

                if (items.size() > 0) {
                    // A page shorter than pageSize removes the load-more listener, and a full page
                    // keeps it. For example, with pageSize 20, 20 items keep load-more and 12
                    // items turn it off.
                    if (items.size() < owner.pageSize) {
                        owner.itemsAdapter.setLoadMoreListener(null);
                    } else {
                        owner.itemsAdapter.setLoadMoreListener(owner.adapterListener);
                    }

                    owner.itemsAdapter.addItems(items);

                    // After the first page, a previously selected item (id above 0) is passed to
                    // selectLoadedItem.
                    if (owner.selectedItemId > 0) {
                        owner.selectLoadedItem(owner.selectedItemId);
                    }
                }
            } finally {
                owner.itemsTask = null;
            }
        }
    }
}

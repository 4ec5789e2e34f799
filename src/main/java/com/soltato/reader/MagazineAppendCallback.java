/*
 * Handles a follow-on page load for MagazineItemsFragment, acting only while the finishing task is
 * still the fragment's listLoadTask. It shows the empty message, appends non-empty batches and
 * reselects the remembered item id. The batch size decides whether the view may ask for more.
 * listLoadTask is cleared in every case.
 */
package com.soltato.reader;

import com.soltato.reader.task.LoadListener;
import com.soltato.reader.task.PagedLoadTask;

import java.util.ArrayList;

class MagazineAppendCallback implements LoadListener {
    final MagazineItemsFragment fragment;

    MagazineAppendCallback(MagazineItemsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onItemsLoaded(PagedLoadTask pagedLoadTask, ArrayList items) {
        if (pagedLoadTask == fragment.listLoadTask) {
            try {
                fragment.showEmptyMessage();

                // An empty batch changes only the empty message, the request listener and the task
                // field.
                if (items.size() > 0) {
                    // Fewer than 16 items, for example 9, ends paging; exactly 16 keeps the
                    // request listener.
                    if (items.size() < 16) {
                        // No more items are available
                        fragment.itemsView.setOnRequestItemsListener(null);
                    } else {
                        fragment.itemsView.setOnRequestItemsListener(fragment.requestItemsListener);
                    }

                    // Initial batch of items
                    fragment.itemsView.appendItems(items);

                    if (fragment.itemId > 0) {
                        fragment.selectById(fragment.itemId);
                    }
                } else {
                    fragment.itemsView.setOnRequestItemsListener(null);
                }
            } finally {
                fragment.listLoadTask = null;
            }
        }
    }
}

/*
 * Appends a further page of older items to the grid adapter. This happens only when the result
 * comes from the fragment's current secondaryTask. The selection listener, if set, is then told
 * how many items arrived. secondaryTask is cleared in finally, even when appending throws.
 */
package com.soltato.reader;

import com.soltato.reader.model.Article;
import com.soltato.reader.task.LoadListener;
import com.soltato.reader.task.PagedLoadTask;

import java.util.ArrayList;

class OlderItemsLoadCallback implements LoadListener {
    final GridItemsFragment owner;

    OlderItemsLoadCallback(GridItemsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onItemsLoaded(PagedLoadTask task, ArrayList<Article> items) {
        if (task == owner.secondaryTask) {
            try {
                owner.itemsAdapter.addItems(items);

                int count = items.size();

                if (null != owner.selectionListener) {
                    owner.selectionListener.onItemsLoaded(count);
                }
            } finally {
                owner.secondaryTask = null;
            }
        }
    }
}

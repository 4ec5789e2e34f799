/*
 * Appends newly loaded items to the magazine view and reports their count, which may be zero,
 * through onNewItemsCount. Only the fragment's current pageLoadTask is handled, and that field is
 * cleared afterwards even if appending throws.
 */
package com.soltato.reader;

import com.soltato.reader.task.LoadListener;
import com.soltato.reader.task.PagedLoadTask;

import java.util.ArrayList;

class MagazineRefreshCallback implements LoadListener {
    final MagazineItemsFragment fragment;

    MagazineRefreshCallback(MagazineItemsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onItemsLoaded(PagedLoadTask pagedLoadTask, ArrayList items) {
        if ((pagedLoadTask == fragment.pageLoadTask)) {
            try {
                fragment.itemsView.appendItems(items);

                int count = items.size();
                if (fragment.listener != null) {
                    fragment.listener.onNewItemsCount(count);
                }
            } finally {
                fragment.pageLoadTask = null;
            }
        }
    }

}

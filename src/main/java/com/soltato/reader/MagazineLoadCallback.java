/*
 * Handles the first page load for MagazineItemsFragment, only while the task is still the
 * fragment's listLoadTask. An empty result on an empty view starts a single refresh when autoLoad
 * is set and the connection mode reports loaded; otherwise it tells the listener the list is
 * empty. Other results are appended, with paging turned on or off by batch size. listLoadTask is
 * cleared in every case.
 */
package com.soltato.reader;

import com.soltato.reader.task.LoadListener;
import com.soltato.reader.task.PagedLoadTask;
import com.soltato.reader.task.TaskExecutor;
import com.soltato.reader.task.RefreshItemsTask;

import java.util.ArrayList;

class MagazineLoadCallback implements LoadListener {
    final MagazineItemsFragment fragment;

    MagazineLoadCallback(MagazineItemsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onItemsLoaded(PagedLoadTask pagedLoadTask, ArrayList items) {
        if (pagedLoadTask == fragment.listLoadTask) {
            try {
                fragment.showEmptyMessage();

                if ((items.size() == 0) && (fragment.itemsView.getItemCount() == 0)) {
                    // Zero initial items loaded. Check for sync flag.
                    if (fragment.autoLoad &&
                            Application.getInstance().getConnectionMode().isLoaded()) {
                        // Cleared before the connectivity check, so when offline no refresh runs
                        // and the next empty load reports onEmpty.
                        fragment.autoLoad = false;

                        if (ConnectivityReceiver.isConnected()) {
                            fragment.showLoading();
                            TaskExecutor.execute(new RefreshItemsTask(fragment.tagId, fragment.feedId, false), new Void[0]);
                        }
                    } else {
                        if (fragment.listener != null) {
                            fragment.listener.onEmpty();
                        }
                    }
                } else {
                    // A batch under 16, such as 10, ends paging.
                    if (items.size() < 16) {
                        // No more items are available
                        fragment.itemsView.setOnRequestItemsListener(null);
                    } else {
                        fragment.itemsView.setOnRequestItemsListener(fragment.requestItemsListener);
                    }

                    fragment.itemsView.appendItems(items);
                }
            } finally {
                fragment.listLoadTask = null;
            }
        }
    }
}

/*
 * Handles the first page load for ItemsFragment, acting only when the finishing task is the
 * fragment's current pageTask and the adapter exists. An empty result on an empty adapter either
 * starts one server refresh, when autoLoad is set and the connection mode reports loaded, or tells
 * the fragment the data is loaded. A non-empty result is appended and reported with type 2.
 */
package com.soltato.reader;

import com.soltato.reader.adapter.PositionListener;
import com.soltato.reader.task.LoadListener;
import com.soltato.reader.task.PagedLoadTask;
import com.soltato.reader.task.TaskExecutor;
import com.soltato.reader.task.RefreshItemsTask;

import java.util.ArrayList;

class ItemsLoadCallback implements LoadListener {
    final ItemsFragment fragment;

    ItemsLoadCallback(ItemsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onItemsLoaded(PagedLoadTask pagedLoadTask, ArrayList items) {
        if (pagedLoadTask == fragment.pageTask && fragment.adapter != null) {
            try {
                fragment.showEmpty();

                if ((items.size() == 0) && (fragment.adapter.getItemCount() == 0)) {
                    // Zero initial items loaded. Check for sync flag.
                    if (fragment.autoLoad &&
                            Application.getInstance().getConnectionMode().isLoaded()) {
                        // Cleared before the connectivity check, so the next empty result goes to
                        // notifyDataLoaded instead of refreshing again, even when no refresh ran
                        // because the device was offline.
                        fragment.autoLoad = false;
                        if (ConnectivityReceiver.isConnected()) {
                            fragment.showLoading();
                            TaskExecutor.execute(new RefreshItemsTask(fragment.tagId, fragment.channelId, false), new Void[0]);
                        }
                    } else {
                        fragment.notifyDataLoaded();
                    }
                } else {
                    // The threshold is 16: a batch of 10 unhooks the position listener so no
                    // further page is asked for, while a batch of 16 keeps it.
                    if (items.size() < 16) {
                        // No more items are available
                        fragment.adapter.setPositionListener((PositionListener) null);
                    } else {
                        fragment.adapter.setPositionListener(fragment.adapterListener);
                    }

                    // Initial batch of items
                    fragment.adapter.appendItems(items);
                    if (fragment.callback != null) {
                        fragment.callback.onItemCountChanged(
                                items.size(),
                                2);
                    }
                }
            } finally {
                fragment.pageTask = null;
            }
        }
    }
}

/*
 * Applies a reload result to the grid fragment. Results from any task other than the current
 * itemsTask are ignored, and that task field is cleared before anything else. Non-empty results
 * set or remove the load-more listener by page size and are appended. Any throwable is printed and
 * not rethrown.
 */
package com.soltato.reader;

import com.soltato.reader.model.Article;
import com.soltato.reader.task.LoadListener;
import com.soltato.reader.task.PagedLoadTask;
import com.soltato.reader.task.TaskExecutor;
import com.soltato.reader.task.RefreshItemsTask;

import java.util.ArrayList;

class RefreshLoadCallback implements LoadListener {
    final GridItemsFragment owner;

    RefreshLoadCallback(GridItemsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onItemsLoaded(PagedLoadTask task, ArrayList<Article> items) {
        if (task == owner.itemsTask) {
            owner.itemsTask = null;

            try {
                owner.onLoadEnd();

                // Only an empty result on an empty adapter counts as an empty list.
                if (items.size() == 0 && owner.itemsAdapter.getCount() == 0) {
                    if (owner.autoLoad && Application.getInstance().getConnectionMode().isLoaded()) {
                        // autoLoad is cleared before the connectivity check, so at most one
                        // automatic refresh is tried. When offline, nothing is started and onEmpty
                        // is not called.
                        owner.autoLoad = false;

                        if (ConnectivityReceiver.isConnected()) {
                            owner.onLoadStart();

                            TaskExecutor.execute(new RefreshItemsTask(owner.tagId, owner.feedId, false));
                        }
                    } else if (null != owner.selectionListener) {
                        owner.selectionListener.onEmpty();
                    }
                } else {
                    if (items.size() < owner.pageSize) {
                        owner.itemsAdapter.setLoadMoreListener(null);
                    } else {
                        owner.itemsAdapter.setLoadMoreListener(owner.adapterListener);
                    }

                    owner.itemsAdapter.addItems(items);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}

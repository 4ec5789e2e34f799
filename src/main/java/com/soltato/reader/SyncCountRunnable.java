/*
 * Applied on the UI thread after a sync batch. When the refresh flag is set, the activity reloads
 * and the count is not used; otherwise the count goes to the content delegate.
 */
package com.soltato.reader;

class SyncCountRunnable implements Runnable {
    final SyncProgressListener listener;
    final boolean refreshNeeded;
    final int count;

    SyncCountRunnable(SyncProgressListener listener, boolean refresh, int count) {
        this.listener = listener;
        refreshNeeded = refresh;
        this.count = count;
    }

    @Override
    public void run() {
        if (refreshNeeded) {
            listener.activity.refresh();
        } else {
            listener.activity.contentDelegate.onBatchSynced(count);
        }
    }
}

package com.soltato.reader;

import com.soltato.reader.util.DensityUtils;

class SyncFinishRunnable implements Runnable {
    final SyncProgressListener listener;
    final int count;
    final boolean notify;

    SyncFinishRunnable(SyncProgressListener listener, int count, boolean notify) {
        this.listener = listener;
        this.count = count;
        this.notify = notify;
    }

    @Override
    public void run() {
        // With zero new items there is no toast and no refresh, but onNewItemsSynced still gets the
        // count.
        if (count > 0) {
            if (notify) {
                // count selects the plural form and fills its placeholder.
                String message = listener.activity.getResources().getQuantityString(R.plurals.new_items_notification, count, count);
                DensityUtils.showToast(listener.activity, message);
            }
            listener.activity.refresh();
        }
        listener.activity.contentDelegate.onNewItemsSynced(count);
    }
}

/*
 * Bridges sync events to the activity's UI thread. Each event is wrapped in a small runnable and
 * posted with runOnUiThread, where it updates the content delegate or refreshes the activity.
 * onStart shows progress, and onFinish hides it only once the manager reports no sync running.
 */
package com.soltato.reader;

import com.soltato.reader.image.SyncListener;
import com.soltato.reader.image.SyncManager;

import java.util.Set;

class SyncProgressListener implements SyncListener {
    final MainActivity activity;

    SyncProgressListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onStart() {
        activity.runOnUiThread(new SyncStartRunnable(this));
    }

    @Override public void onStatusChanged(String status) {
    }

    @Override public void onBatchSynced(int count, boolean signal) {
        // The signal argument becomes the runnable's refresh flag.
        activity.runOnUiThread(new SyncCountRunnable(this, signal, count));
    }

    /**
     * This flag decides only whether a toast is shown; the activity refreshes whenever the count
     * is above zero.
     */
    @Override public void onNewItemsSynced(int count, boolean refresh) {
        activity.runOnUiThread(new SyncFinishRunnable(this, count, refresh));
    }

    @Override public void onReadStatesChanged(Set readIds, Set unreadIds) {
        activity.runOnUiThread(new SyncSetRunnable(this, readIds, unreadIds));
    }

    @Override public void onFinish() {
        // hideProgress is skipped while the manager still reports a sync in progress.
        if (!SyncManager.getInstance().isSyncing()) {
            activity.runOnUiThread(new SyncDoneRunnable(this));
        }
    }

    @Override public void onRefresh(boolean refreshing) {
        activity.runOnUiThread(new SyncRefreshRunnable(this));
    }
}

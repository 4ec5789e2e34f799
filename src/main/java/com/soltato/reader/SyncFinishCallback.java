package com.soltato.reader;

import com.soltato.reader.image.SyncListener;

import java.util.Set;

class SyncFinishCallback implements SyncListener {

    final SubscriptionsActivity activity;

    SyncFinishCallback(SubscriptionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onNewItemsSynced(int count, boolean refreshOnly) {

    }

    @Override
    public void onReadStatesChanged(Set readList, Set unreadList) {
        // ignore
    }

    @Override
    public void onStatusChanged(String newStatus) {
        // ignore

    }

    @Override
    public void onBatchSynced(int batchCount, boolean refreshOnly) {
        // ignore
    }

    @Override
    public void onRefresh(boolean success) {
        // set the result and reload subscriptions on the UI thread
        activity.runOnUiThread(new ResultFinishRunnable(this));
    }

    @Override
    public void onFinish() {

    }

}

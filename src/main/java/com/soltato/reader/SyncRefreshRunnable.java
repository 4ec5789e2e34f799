package com.soltato.reader;

class SyncRefreshRunnable implements Runnable {
    final SyncProgressListener listener;

    SyncRefreshRunnable(SyncProgressListener l) {
        listener = l;
    }

    @Override
    public void run() {
        // Posted for every onRefresh call. The refreshing flag is not passed on.
        listener.activity.contentDelegate.refreshTags();
    }
}

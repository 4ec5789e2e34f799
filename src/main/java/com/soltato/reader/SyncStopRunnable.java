package com.soltato.reader;

class SyncStopRunnable implements Runnable {
    final SyncProgressListener listener;

    SyncStopRunnable(SyncProgressListener l) {
        listener = l;
    }

    @Override
    public void run() {
        // Posted for every onRefresh call. The refreshing flag is not passed on.
        listener.activity.contentDelegate.refreshTags();
    }
}

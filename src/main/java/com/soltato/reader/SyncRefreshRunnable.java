/*
 * Wraps the tag refresh as a Runnable, reaching the content delegate through the listener's
 * activity.
 */
package com.soltato.reader;

class SyncRefreshRunnable implements Runnable {
    final SyncProgressListener listener;

    SyncRefreshRunnable(SyncProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Posted for every onRefresh call. The refreshing flag is not passed on.
        listener.activity.contentDelegate.refreshTags();
    }
}

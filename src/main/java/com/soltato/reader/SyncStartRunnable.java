/*
 * Shows the content delegate's sync progress indicator; it is posted to the UI thread when a sync
 * starts.
 */
package com.soltato.reader;

class SyncStartRunnable implements Runnable {
    final SyncProgressListener listener;

    SyncStartRunnable(SyncProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.contentDelegate.showProgress();
    }
}

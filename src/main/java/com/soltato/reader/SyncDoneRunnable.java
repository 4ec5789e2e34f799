/*
 * Hides the content delegate's sync progress indicator; it is posted to the UI thread when a sync
 * finishes.
 */
package com.soltato.reader;

class SyncDoneRunnable implements Runnable {
    final SyncProgressListener listener;

    SyncDoneRunnable(SyncProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.contentDelegate.hideProgress();
    }
}

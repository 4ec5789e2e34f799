/*
 * Runs on the UI thread from DismissProgressCallback.onError and dismisses the activity's progress
 * dialog if one was ever created.
 */
package com.soltato.reader;

class DismissDialogRunnable implements Runnable {
    final DismissProgressCallback callback;

    DismissDialogRunnable(DismissProgressCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.activity.progressDialog != null) {
            callback.activity.progressDialog.dismiss();
        }
    }
}

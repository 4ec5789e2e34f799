/*
 * Task callback that closes the activity's progress dialog when a task ends. On success it
 * dismisses the dialog directly and restarts the activity; on error it posts a
 * DismissDialogRunnable to the UI thread and does not restart.
 */
package com.soltato.reader;

import com.soltato.reader.task.TaskCallback;

class DismissProgressCallback implements TaskCallback {
    final MainActivity activity;

    DismissProgressCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onResult(Object data) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            try {
                activity.progressDialog.dismiss();
            } catch (Throwable t) {
                // Ignore.
            }
        }

        activity.restartActivity();
    }

    @Override public void onError(Throwable status) {
        activity.runOnUiThread(new DismissDialogRunnable(this));
    }

    @Override
    public void onProgress(Object... data) {

    }
}

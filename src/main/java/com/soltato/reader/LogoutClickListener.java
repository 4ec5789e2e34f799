/*
 * Confirms logout. It dismisses the prompt, reuses or creates the activity's progress dialog,
 * shows a waiting message, then starts LogoutTask with the activity's syncCallback.
 */
package com.soltato.reader;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.soltato.reader.task.LogoutTask;
import com.soltato.reader.task.TaskExecutor;

class LogoutClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    LogoutClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // The dialog is created once and kept on the activity, so later calls and the callbacks
        // reach the same instance.
        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(activity);
        }

        activity.progressDialog.setMessage(activity.getString(R.string.please_wait_for_logging_out));
        activity.progressDialog.show();

        TaskExecutor.execute(new LogoutTask(activity.syncCallback), new Void[0]);
    }
}

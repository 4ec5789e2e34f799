/*
 * Runs a confirmed subscription deletion. The confirmation closes and a progress dialog shows the
 * subscription's name. A DeleteSubscriptionTask then goes to TaskExecutor with the dialog's
 * callback, which hides the progress when the task reports back.
 */
package com.soltato.reader;

import android.content.Context;
import android.content.DialogInterface;

import com.soltato.reader.task.DeleteSubscriptionTask;
import com.soltato.reader.task.TaskExecutor;

class DeleteSubscriptionListener implements DialogInterface.OnClickListener {
	final SubscriptionDialog dialog;
	
	DeleteSubscriptionListener(SubscriptionDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dlg, int which) {
		dlg.dismiss();
		Context activity = dialog.getActivity();
		String message = activity.getString(R.string.deleting_subscription, dialog.subscription.name);
		dialog.showProgress(message);
		DeleteSubscriptionTask task = new DeleteSubscriptionTask(dialog.subscription, dialog.callback);
		TaskExecutor.execute(task, new Void[0]);
	}
}

/*
 * Runs a confirmed tag deletion. It closes the confirmation, shows progress naming the tag label,
 * then hands a DeleteTagTask to TaskExecutor; TagCallback hides the progress on result or error.
 */
package com.soltato.reader;

import android.content.Context;
import android.content.DialogInterface;

import com.soltato.reader.task.DeleteTagTask;
import com.soltato.reader.task.TaskExecutor;

class DeleteTagListener implements DialogInterface.OnClickListener {
	final TagDialog dialog;
	
	DeleteTagListener(TagDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dlg, int which) {
		dlg.dismiss();
		Context activity = dialog.getActivity();
		String message = activity.getString(R.string.deleting_tag, dialog.tag.label);
		dialog.showProgress(message);
		DeleteTagTask task = new DeleteTagTask(dialog.tag, dialog.callback);
		TaskExecutor.execute(task, new Void[0]);
	}
}

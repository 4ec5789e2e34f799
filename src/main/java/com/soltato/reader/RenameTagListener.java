/*
 * Saves a tag rename. The typed text is passed through Category.sanitizeName, and a progress
 * message shows the old and new names. A RenameTagTask then runs via TaskExecutor with the
 * dialog's TagCallback.
 */
package com.soltato.reader;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.soltato.reader.model.Category;
import com.soltato.reader.task.RenameTagTask;
import com.soltato.reader.task.TaskExecutor;

class RenameTagListener implements DialogInterface.OnClickListener {
	final EditText input;
	final TagDialog dialog;
	
	RenameTagListener(TagDialog dialog, EditText input) {
		this.dialog = dialog;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		// The rename dialog is dismissed before the progress dialog is shown, so the progress
		// dialog takes its place on screen.
		dlg.dismiss();
		String title = Category.sanitizeName(input.getText().toString());
		Context activity = dialog.getActivity();
		// tag.label is still the old name here, because the task has not run yet.
		String message = activity.getString(R.string.renaming_tag, dialog.tag.label, title);
		dialog.showProgress(message);
		RenameTagTask task = new RenameTagTask(dialog.tag, title, dialog.callback);
		TaskExecutor.execute(task, new Void[0]);
	}
}

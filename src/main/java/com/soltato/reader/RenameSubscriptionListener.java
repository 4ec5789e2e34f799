/*
 * Saves a subscription rename: the typed text goes through Category.sanitizeName, and a
 * RenameSubscriptionTask runs via TaskExecutor with the dialog's callback.
 */
package com.soltato.reader;

import android.content.DialogInterface;
import android.widget.EditText;

import com.soltato.reader.model.Category;
import com.soltato.reader.task.RenameSubscriptionTask;
import com.soltato.reader.task.TaskExecutor;

class RenameSubscriptionListener implements DialogInterface.OnClickListener {
	final EditText input;
	final SubscriptionDialog dialog;
	
	RenameSubscriptionListener(SubscriptionDialog dialog, EditText input) {
		this.dialog = dialog;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		dlg.dismiss();
		String title = Category.sanitizeName(input.getText().toString());
		// No progress dialog is shown on this path, so the callback's hideProgress finds none
		// showing and does nothing.
		RenameSubscriptionTask task = new RenameSubscriptionTask(dialog.subscription, title, dialog.callback);
		TaskExecutor.execute(task, new Void[0]);
	}
}

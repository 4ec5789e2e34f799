/*
 * Closes the tag dialog's progress when a tag task ends; an error only has its stack trace
 * printed, with no notice to the user.
 */
package com.soltato.reader;

import com.soltato.reader.task.NoOpTaskCallback;

class TagCallback extends NoOpTaskCallback {
	final TagDialog dialog;
	
	TagCallback(TagDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onResult(Object result) {
		dialog.hideProgress();
	}

	@Override
	public void onError(Throwable error) {
		dialog.hideProgress();
		error.printStackTrace();
	}
}

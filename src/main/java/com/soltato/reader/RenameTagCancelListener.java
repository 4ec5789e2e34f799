/*
 * Closes the tag rename dialog on cancel; the parameter shadows the field, so the clicked
 * DialogInterface is dismissed.
 */
package com.soltato.reader;

import android.content.DialogInterface;

class RenameTagCancelListener implements DialogInterface.OnClickListener {
	final TagDialog dialog;
	
	RenameTagCancelListener(TagDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

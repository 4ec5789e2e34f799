/*
 * Closes the tag delete confirmation when it is declined; the parameter shadows the field, so the
 * clicked DialogInterface is dismissed.
 */
package com.soltato.reader;

import android.content.DialogInterface;

class DeleteTagCancelListener implements DialogInterface.OnClickListener {
	final TagDialog dialog;
	
	DeleteTagCancelListener(TagDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

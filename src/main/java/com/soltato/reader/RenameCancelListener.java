/*
 * Closes the subscription rename dialog on cancel; the parameter shadows the field, so the clicked
 * DialogInterface is dismissed.
 */
package com.soltato.reader;

import android.content.DialogInterface;

class RenameCancelListener implements DialogInterface.OnClickListener {
	final SubscriptionDialog dialog;
	
	RenameCancelListener(SubscriptionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

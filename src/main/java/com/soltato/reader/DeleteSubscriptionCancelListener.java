/*
 * Closes the delete confirmation when it is declined. The onClick parameter shadows the field, so
 * the DialogInterface passed in is dismissed.
 */
package com.soltato.reader;

import android.content.DialogInterface;

class DeleteSubscriptionCancelListener implements DialogInterface.OnClickListener {
	final SubscriptionDialog dialog;
	
	DeleteSubscriptionCancelListener(SubscriptionDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

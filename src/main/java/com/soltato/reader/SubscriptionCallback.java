/*
 * Ends the subscription dialog's progress when a task finishes. On error it also passes a
 * ServiceError with code 0, wrapping the message and cause, to the shared ErrorNotifier.
 */
package com.soltato.reader;

import com.soltato.reader.error.ServiceError;
import com.soltato.reader.image.ErrorNotifier;
import com.soltato.reader.task.NoOpTaskCallback;

class SubscriptionCallback extends NoOpTaskCallback {
	final SubscriptionDialog dialog;
	
	SubscriptionCallback(SubscriptionDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onResult(Object result) {
		dialog.hideProgress();
	}

	@Override
	public void onError(Throwable error) {
		dialog.hideProgress();
		ErrorNotifier.getInstance().notifyError(new ServiceError(0, error.getMessage(), error));
	}
}

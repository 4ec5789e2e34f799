/*
 * Closes the activity's progress dialog if it is showing, then shows the error as a toast.
 * errorType must be a ServiceError, because run casts it.
 */
package com.soltato.reader;

import com.soltato.reader.error.ErrorType;
import com.soltato.reader.error.ServiceError;
import com.soltato.reader.exception.ServiceException;
import com.soltato.reader.util.DensityUtils;

class DismissAndShowErrorRunnable implements Runnable {

    final ErrorEventListener listener;
    final ErrorType errorType;

    DismissAndShowErrorRunnable(ErrorEventListener listener, ErrorType errorType) {
        this.listener = listener;
        this.errorType = errorType;
    }

    @Override
    public void run() {
        // The null and isShowing checks let this run when no dialog was made or the dialog was
        // already dismissed.
        if (listener.activity.progressDialog != null && listener.activity.progressDialog.isShowing()) {
            listener.activity.progressDialog.dismiss();
        }

        ServiceError error = (ServiceError) errorType;

        // A ServiceException cause shows the requires_connection string instead of the error's own
        // message.
        if (error.cause instanceof ServiceException) {
            // offline message
            DensityUtils.showToast(listener.activity, listener.activity.getString(R.string.requires_connection));
        } else {
            DensityUtils.showToast(listener.activity, error.message);
        }

    }

}

/*
 * Shows a toast on the UI thread for a ServiceError. A ServiceException cause shows the fixed
 * requires-connection text, and any other cause shows the error's own message. The cast relies on
 * ConnectionErrorListener posting this only for ServiceError.
 */
package com.soltato.reader;

import com.soltato.reader.error.ErrorType;
import com.soltato.reader.error.ServiceError;
import com.soltato.reader.exception.ServiceException;
import com.soltato.reader.util.DensityUtils;

class ShowErrorRunnable implements Runnable {
    final ConnectionErrorListener listener;
    final ErrorType result;

    ShowErrorRunnable(ConnectionErrorListener listener, ErrorType result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        ServiceError error = (ServiceError) result;
        if (error.cause instanceof ServiceException) {
            DensityUtils.showToast(listener.activity, listener.activity.getString(R.string.requires_connection));
        } else {
            DensityUtils.showToast(listener.activity, error.message);
        }
    }
}

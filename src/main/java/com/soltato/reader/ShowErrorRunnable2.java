package com.soltato.reader;

import com.soltato.reader.error.ErrorType;
import com.soltato.reader.error.ServiceError;
import com.soltato.reader.exception.ServiceException;
import com.soltato.reader.util.DensityUtils;

class ShowErrorRunnable2 implements Runnable {

    final ErrorEventListener event;
    final ErrorType errorType;

    ShowErrorRunnable2(ErrorEventListener event, ErrorType errorType) {
        this.event = event;
        this.errorType = errorType;
    }

    @Override
    public void run() {
        if (event.activity.progressDialog != null && event.activity.progressDialog.isShowing()) {
            event.activity.progressDialog.dismiss();
        }

        ServiceError error = (ServiceError) errorType;

        if (error.cause instanceof ServiceException) {
            // offline message
            DensityUtils.showToast(event.activity, event.activity.getString(R.string.requires_connection));
        } else {
            DensityUtils.showToast(event.activity, error.message);
        }

    }

}

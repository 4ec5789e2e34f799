package com.soltato.reader;

import com.soltato.reader.error.ErrorType;
import com.soltato.reader.error.ServiceError;
import com.soltato.reader.image.ErrorListener;

class ErrorEventListener implements ErrorListener {

    final SubscriptionsActivity activity;

    ErrorEventListener(SubscriptionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(ErrorType event) {
        if (event instanceof ServiceError) {
            activity.runOnUiThread(new DismissAndShowErrorRunnable(this, event));
        }
    }

}

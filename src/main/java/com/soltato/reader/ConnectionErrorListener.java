/*
 * Receives error reports and acts only on ServiceError results, posting a ShowErrorRunnable to the
 * activity's UI thread so the toast is shown there; other error types produce nothing.
 */
package com.soltato.reader;

import com.soltato.reader.error.ErrorType;
import com.soltato.reader.error.ServiceError;
import com.soltato.reader.image.ErrorListener;

class ConnectionErrorListener implements ErrorListener {
    final MainActivity activity;

    ConnectionErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onError(ErrorType result) {
        if (result instanceof ServiceError) {
            activity.runOnUiThread(new ShowErrorRunnable(this, result));
        }
    }
}

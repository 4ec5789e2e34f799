/*
 * Background task that wakes one thread waiting on the given lock, letting DataMigration end its
 * wait early; errors are ignored.
 */
package com.soltato.reader.image;

import android.os.AsyncTask;

final class SignalTask extends AsyncTask<Void, Void, Void> {
    final Object lock;

    SignalTask(Object lock) {
        this.lock = lock;
    }

    protected Void doInBackground(Void... arg0) {
        try {
            synchronized (lock) {
                lock.notify();
            }
        } catch (Throwable t) {
        }

        return null;
    }
}

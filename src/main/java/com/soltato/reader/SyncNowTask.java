/*
 * Runs an immediate sync through SyncManager in the background, off the UI thread, and returns no
 * result.
 */
package com.soltato.reader;

import android.os.AsyncTask;

import com.soltato.reader.image.SyncManager;

class SyncNowTask extends AsyncTask<Void, Void, Void> {
    final MainActivity activity;

    SyncNowTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        SyncManager.getInstance().syncNow();
        return null;
    }
}

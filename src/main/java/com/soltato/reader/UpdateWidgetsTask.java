/*
 * An AsyncTask with no parameters, progress or result, so its only effect is SyncManager's widget
 * update.
 */
package com.soltato.reader;

import android.os.AsyncTask;

import com.soltato.reader.image.SyncManager;

class UpdateWidgetsTask extends AsyncTask<Void, Void, Void> {
    final MainActivity activity;

    UpdateWidgetsTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Runs on a background thread. The only work done here is a widget update.
        SyncManager.getInstance().updateWidgets();
        return null;
    }
}

/*
 * When its dialog is dismissed, checks SessionManager for stored credentials. If none remain, it
 * opens authorization and finishes this activity; otherwise nothing happens.
 */
package com.soltato.reader;

import android.content.DialogInterface;

import com.soltato.reader.image.SessionManager;

class LogoutDismissListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;

    LogoutDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onDismiss(DialogInterface dialog) {
        if (!SessionManager.hasCredentials()) {
            // Closing the account and opening authorization screen
            activity.openAuthorization();
            activity.finish();
        }
    }
}

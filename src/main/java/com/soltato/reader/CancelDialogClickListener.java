/*
 * Dialog button handler that closes the clicked dialog and does nothing else, whichever button was
 * pressed.
 */
package com.soltato.reader;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    CancelDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

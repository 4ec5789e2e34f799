/*
 * Dismisses the clicked dialog on any button press; the which argument is not read, so every
 * button behaves the same.
 */
package com.soltato.reader;

import android.content.DialogInterface;

class CloseDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    CloseDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

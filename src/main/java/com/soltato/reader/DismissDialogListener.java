package com.soltato.reader;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final SubscriptionsActivity activity;

    DismissDialogListener(SubscriptionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

}

package com.soltato.reader;

import android.content.DialogInterface;

class ConfirmActionListener implements DialogInterface.OnClickListener {

    final SubscriptionsActivity activity;
    final Runnable action;

    ConfirmActionListener(SubscriptionsActivity activity, Runnable runnable) {
        this.activity = activity;
        this.action = runnable;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.action.run();
    }

}

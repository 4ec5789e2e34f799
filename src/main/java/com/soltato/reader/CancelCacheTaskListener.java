package com.soltato.reader;

import android.content.DialogInterface;

class CancelCacheTaskListener implements DialogInterface.OnClickListener {

    final ImageCacheCancelListener parent;

    CancelCacheTaskListener(ImageCacheCancelListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // cancel task
        if (parent.fragment.cacheTask != null) {
            parent.fragment.cacheTask.cancel(false);
            parent.fragment.progressDialog = null;
        }
    }

}

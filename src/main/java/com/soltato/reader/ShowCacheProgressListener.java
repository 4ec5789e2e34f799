package com.soltato.reader;

import android.content.DialogInterface;

class ShowCacheProgressListener implements DialogInterface.OnClickListener {

    final ImageCacheCancelListener parent;

    ShowCacheProgressListener(ImageCacheCancelListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // show the progress dialog again
        parent.fragment.progressDialog = parent.fragment.createProgressDialog();
        parent.fragment.progressDialog.show();
    }

}

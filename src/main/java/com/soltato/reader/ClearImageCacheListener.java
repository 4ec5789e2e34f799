/*
 * Dialog button handler for clearing images: it closes the dialog first, then asks the settings
 * image fragment to clear its cache.
 */
package com.soltato.reader;

import android.content.DialogInterface;

class ClearImageCacheListener implements DialogInterface.OnClickListener {

    final SettingsActivity.ImageFragment fragment;

    ClearImageCacheListener(SettingsActivity.ImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        fragment.clearImageCache();
    }

}

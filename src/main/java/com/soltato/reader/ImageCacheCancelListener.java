package com.soltato.reader;

import android.content.DialogInterface;

import com.soltato.reader.util.DensityUtils;

class ImageCacheCancelListener implements DialogInterface.OnCancelListener {

    final SettingsActivity.ImageFragment fragment;

    ImageCacheCancelListener(SettingsActivity.ImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        DensityUtils.showConfirmDialog(fragment.getActivity(),
                R.string.cancel_clear_images_cache_confirm, new CancelCacheTaskListener(this), new ShowCacheProgressListener(this));
    }

}

package com.soltato.reader;

import com.soltato.reader.task.NoOpTaskCallback;
import com.soltato.reader.util.DensityUtils;

class ImageCacheCallback extends NoOpTaskCallback {

    final SettingsActivity.ImageFragment fragment;

    ImageCacheCallback(SettingsActivity.ImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgress(Object... params) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            // progress is index, total
            fragment.progressDialog.setMax((Integer) params[1]);
            fragment.progressDialog.setProgress((Integer) params[0]);

        }
    }

    @Override
    public void onError(Throwable error) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }
        // task is finished!
        fragment.cacheTask = null;
    }

    @Override
    public void onResult(Object resultSet) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }
        // task is finished!
        fragment.cacheTask = null;

        DensityUtils.showToast(fragment.getActivity(), R.string.finished_deleting_images);
    }

}

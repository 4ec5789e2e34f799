/*
 * Reports the outcome of saving an image. Both paths first dismiss the fragment's progress
 * indicator, then show either an error or where the image was saved.
 */
package com.soltato.reader;

import com.soltato.reader.task.NoOpTaskCallback;
import com.soltato.reader.util.DensityUtils;

class ImageSaveCallback extends NoOpTaskCallback {
	final ContentFragment fragment;
	ImageSaveCallback(ContentFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onError(Throwable throwable) {
		fragment.dismissProgress();
		DensityUtils.showErrorToast(fragment.getActivity(), 
				R.string.failed_to_save_image);
	}
	@Override
	public void onResult(Object result) {
		fragment.dismissProgress();
		DensityUtils.showToast(fragment.getActivity(), 
				fragment.getString(R.string.image_saved_to,(String) result));
	}
}

/*
 * Reports the result of saving an article's tags with a toast; progress updates are ignored.
 */
package com.soltato.reader;

import com.soltato.reader.task.TaskCallback;
import com.soltato.reader.util.DensityUtils;

class TagSaveCallback implements TaskCallback {
	final ContentFragment fragment;
	TagSaveCallback(ContentFragment fragment) {
		this.fragment=fragment;
	}
	@Override
	public void onProgress(Object... objects) {		
	}
	@Override
	public void onError(Throwable throwable) {
		DensityUtils.showErrorToast(fragment.getActivity(), 
				R.string.failed_to_save_item_tags);
	}
	@Override
	public void onResult(Object o) {
		DensityUtils.showErrorToast(fragment.getActivity(), 
				R.string.save_item_tags_successfully);
	}
}

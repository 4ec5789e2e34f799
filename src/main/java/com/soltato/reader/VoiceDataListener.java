/*
 * Responds to the text-to-speech setup steps for the content fragment.
 */
package com.soltato.reader;

import android.widget.Toast;

import com.soltato.reader.util.DensityUtils;

class VoiceDataListener implements TtsListener {
	final ContentFragment fragment;
	VoiceDataListener(ContentFragment fragment) {
		this.fragment=fragment;
	}
	@Override
	public void onTtsReady() {
		// Rebuilds the options menu so it can reflect that speech is now ready.
		fragment.getActivity().invalidateOptionsMenu();
	}
	@Override
	public void onTtsFailed() {
	}
	@Override
	public void onTtsDataMissing() {
		// A long toast tells the user that voice data is being installed.
		DensityUtils.showToast(fragment.getActivity(), 
				R.string.installing_voice_data_notice, Toast.LENGTH_LONG);
	}
}

package com.soltato.reader;

import android.widget.Toast;

import com.soltato.reader.util.DensityUtils;

class GeneralFragmentCallback implements TtsListener {

    final SettingsActivity.GeneralFragment generalFragment;

    GeneralFragmentCallback(SettingsActivity.GeneralFragment fragment) {
        this.generalFragment = fragment;
    }

    @Override
    public void onTtsReady() {
    }

    @Override
    public void onTtsFailed() {
        DensityUtils.showToast(generalFragment.getActivity(), generalFragment.getString(R.string.configuring_tts_failed));
    }

    @Override
    public void onTtsDataMissing() {
        // inform user that voice data is installing
        DensityUtils.showToast(generalFragment.getActivity(), R.string.installing_voice_data_notice, Toast.LENGTH_LONG);
    }
}

package com.soltato.reader;

/**
 * Outcomes of SpeakLanguageDialog's TTS setup: ready, failed, or voice data missing.
 */
public interface TtsListener {
	void onTtsReady();
	void onTtsFailed();
	void onTtsDataMissing();
}

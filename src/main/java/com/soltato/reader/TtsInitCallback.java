package com.soltato.reader;

import com.soltato.reader.task.NoOpTaskCallback;

/**
 * Ends the TTS setup started by SpeakLanguageDialog: after language loading succeeds or fails, the
 * dialog is dismissed and its optional listener hears onTtsReady or onTtsFailed.
 */
class TtsInitCallback extends NoOpTaskCallback {
	final SpeakLanguageDialog fragment;
	
	TtsInitCallback(SpeakLanguageDialog fragment) {
		this.fragment = fragment;
	}
	
	@Override 
	public void onResult(Object result) {
		fragment.dismiss();
		
		TtsListener l = fragment.listener;
		if (l != null) {
			l.onTtsReady();
		}
	}

	@Override
	public void onError(Throwable t) {
		fragment.dismiss();
        
		TtsListener l = fragment.listener;
		if (l != null) {
        	l.onTtsFailed();
        }
	}
}

/*
 * Prepares text-to-speech behind a progress dialog. On creation it asks the TTS engine to check
 * its voice data; if voices exist or the check passes, a TextToSpeech engine is created, and once
 * it initialises, TtsLanguageLoader probes the supported locales while TtsInitCallback dismisses
 * the dialog and reports ready or failed. Missing data starts the engine's installer, dismisses
 * the dialog and reports onTtsDataMissing. The listener is optional, and each report checks it for
 * null.
 */
package com.soltato.reader;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.soltato.reader.task.TaskCallback;
import com.soltato.reader.task.TaskExecutor;

import java.util.ArrayList;

public class SpeakLanguageDialog extends DialogFragment implements TextToSpeech.OnInitListener {
	
	private TextToSpeech tts = null;
	private TaskCallback callback = new TtsInitCallback(this);
	
	/**
	 * Receives the outcome; may be null.
	 */
	TtsListener listener = null;
	
	public SpeakLanguageDialog() {
	}
	
	public void setListener(TtsListener listener) {
		this.listener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getActivity().getString(R.string.configuring_tts));
		
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// check if the necessary data for speech synthesis is installed
		Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // Request code 1000 is the one onActivityResult matches; results with other codes are
        // ignored.
        startActivityForResult(checkIntent, 1000);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The engine exists only after a successful data check, and shutting it down releases it
		// when the dialog goes away.
		if (tts != null) {
			tts.shutdown();
			tts = null;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent aIntent) {
		if (requestCode == 1000) {
			ArrayList<String> voices = null;
			if (aIntent != null) {
				voices = aIntent.getStringArrayListExtra(
	                       TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);
			}
			
			// Either a non-empty voice list or a passing result code is enough, so a check that
			// lists voices under another result code still goes on.
			if ((voices != null && voices.size() > 0) || resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				tts = new TextToSpeech(getActivity(), this);
			} else {
				Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);

                dismiss();
                
                // Copied to a local so the null check and the call use the same reference.
                TtsListener l = listener;
                if (l != null) {
                	l.onTtsDataMissing();
                }
			}
		}
	}
	
	public void onInit(int status) {
		if (status != TextToSpeech.SUCCESS) {
			TtsListener l = listener;
            if (l != null) {
            	l.onTtsFailed();
            }
		} else {
			TtsLanguageLoader task = new TtsLanguageLoader(tts, callback);
			TaskExecutor.execute(task, new Void[0]);
		}
	}
}

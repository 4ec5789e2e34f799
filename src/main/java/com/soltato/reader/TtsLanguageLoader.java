/*
 * Finds, on a background task, which language and country locales the TTS engine supports. Each
 * ISO language is checked first, and only languages that are neither unsupported nor missing data
 * are paired with every ISO country. Each pair that is supported at country level is published as
 * progress and joined into the text saved with AppSettings.setTtsLanguages.
 */
package com.soltato.reader;

import android.speech.tts.TextToSpeech;

import com.soltato.reader.task.AbstractCallbackTask;
import com.soltato.reader.task.TaskCallback;

import java.util.Locale;

class TtsLanguageLoader extends AbstractCallbackTask {

	private TextToSpeech tts = null;
	
	public TtsLanguageLoader(TextToSpeech tts, TaskCallback cb) {
		super(cb);
		
		this.tts = tts;
	}
	
	protected Void detectLanguages(Void... params) {
		String[] languages = Locale.getISOLanguages();
		String[] countries = Locale.getISOCountries();
		
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < languages.length; i++) {
			// A failure for one language or locale is swallowed, so the scan carries on with the
			// next one.
			try {
				Locale language = new Locale(languages[i]);
				
				int languageAvailable = tts.isLanguageAvailable(language);
				if (languageAvailable != TextToSpeech.LANG_NOT_SUPPORTED &&
						languageAvailable != TextToSpeech.LANG_MISSING_DATA) {
					for (int j = 0; j < countries.length; j++) {
						try {
							Locale locale = new Locale(languages[i], countries[j]);
							int countryAvailable = tts.isLanguageAvailable(locale);
							if (countryAvailable == TextToSpeech.LANG_COUNTRY_AVAILABLE || 
									countryAvailable == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
								sb.append(languages[i]);
								sb.append("-");
								sb.append(countries[j]);
								sb.append(",");
								
								publishProgress(new Locale[]{locale});
							}
						} catch (Throwable t) {
							;
						}
					}
				}
			} catch (Throwable t) {
				;
			}
		}
		
		// store the supported language-country pairs as a comma separated list
		if (sb.length() > 0) {
			// Drops the trailing comma; e.g. "en-GB,en-US," becomes "en-GB,en-US". When nothing
			// matched, no value is stored.
			sb.setLength(sb.length() - 1);
			AppSettings.setTtsLanguages(sb.toString());
		}
		
		return null;
	}

	@Override
	protected Object runInBackground(Object[] params) {
		return detectLanguages((Void[])params);
	}
}

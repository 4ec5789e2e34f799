/*
 * Hosts the display settings fragment under an up button and tracks preference changes while it is
 * alive. Any change in the default shared preferences marks the result OK before the activity
 * finishes.
 */
package com.soltato.reader;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

/**
 * The article text settings, opened from the reader. Any change sets RESULT_OK so the reader
 * renders its pages again.
 */
public class ItemViewSettingsActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that the window is built with it.
		setTheme(AppSettings.getTheme());
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Only on a fresh start: after recreation the fragment manager restores the fragment
		// itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new SettingsActivity.DisplayFragment()).commit();
		}
		// Registered here and unregistered in onDestroy, so the listener lives exactly as long as
		// the activity.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Any key counts, and the result is never reset, so one change stays reported even if it
		// is later undone.
		setResult(RESULT_OK);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up simply finishes, which returns whatever result has been set so far.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

/*
 * Edits one feed's settings, using the feed id from the FEED_ID_EXTRA intent extra, in a
 * preference fragment that stores its values in a per-feed shared preferences file. It records the
 * feed's do-not-sync state at creation and compares it again in onDestroy. If the setting was
 * newly enabled, the feed's external id is added and DeleteFeedItemsRunnable runs in the
 * background; if it was newly disabled, the id is removed. While resumed, it keeps each list
 * preference's summary set to its chosen entry.
 */
package com.soltato.reader;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.model.TagList;

/**
 * Subscription settings activity.
 */
public class SubscriptionSettingsActivity extends Activity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private PreferenceFragment preferenceFragment;
	TagList subscription = null;

	// Whether the DONT_SYNC option was enabled prior to changes on this
	// activity.
	private boolean wasDontSync = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.subscription_settings);

		Intent intent = getIntent();
		// A missing extra gives 0: the fragment then uses the file "feed_0", no feed is loaded,
		// the title stays unchanged and onDestroy does nothing.
		int feedId = intent.getIntExtra("FEED_ID_EXTRA", 0);

		// The state is captured before any edits, so onDestroy can tell whether this screen
		// changed it.
		this.wasDontSync = AppSettings.isDontSync(feedId);

		preferenceFragment = (PreferenceFragment) getFragmentManager()
				.findFragmentById(R.id.frag_prefs);

		// Each feed keeps its settings in its own shared preferences file.
		preferenceFragment.getPreferenceManager().setSharedPreferencesName(
				"feed_" + feedId);
		// Loaded after the file name is set, so these preferences read and write the feed's own
		// file.
		preferenceFragment.addPreferencesFromResource(R.xml.settings_subscription);

		if (feedId > 0) {
			subscription = ReaderStore.loadFeedById(feedId,
					ReaderStore.allFeedsQuery);

			// Maybe the subscription does not exist anymore. Returning back to
			// the previous activity.
			if (subscription == null) {
				// Finishing leaves subscription null, so onDestroy skips the do-not-sync update.
				finish();
			} else {
				String title = getString(R.string.subscription_settings,
						subscription.name);
				setTitle(title);
			}
		}
	}

	protected PreferenceScreen getPreferenceScreen() {
		return preferenceFragment.getPreferenceScreen();
	}

	/**
	 * Same recursive walk as in SettingsActivity, but it only sets list summaries and sets no
	 * icons.
	 */
	public static void setSummaries(PreferenceGroup preferenceGroup) {
		int size = preferenceGroup.getPreferenceCount();

		for (int i = 0; i < size; i++) {
			Preference p = preferenceGroup.getPreference(i);

			if (p instanceof PreferenceCategory || p instanceof PreferenceScreen) {
				setSummaries((PreferenceGroup) p);
			} else if (p instanceof ListPreference) {
				ListPreference listPref = (ListPreference) p;
				listPref.setSummary(listPref.getEntry());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		setSummaries(getPreferenceScreen());
	}

	@Override
	public void onPause() {
		super.onPause();

		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// No subscription was loaded, so there is nothing to update.
		if (subscription == null) {
			return;
		}

		// The state is read by the feed's id, but the do-not-sync list is updated with its
		// external id.
		boolean isDontSync = AppSettings.isDontSync(subscription.id);

		// Check if the DONT_SYNC setting was changed.
		if (wasDontSync != isDontSync) {
			if (isDontSync) {
				AppSettings.addDontSync(subscription.externalId);

				// Items are deleted only when the option is newly turned on, on AsyncTask's
				// default executor.
				AsyncTask.execute(new DeleteFeedItemsRunnable(this));
			} else {
				AppSettings.removeDontSync(subscription.externalId);
			}
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		Preference pref = preferenceFragment.findPreference(key);

		if (pref instanceof ListPreference) {
			ListPreference listPref = (ListPreference) pref;
			pref.setSummary(listPref.getEntry());
		}
	}
}

/*
 * Hosts the app's settings as a header-based preference screen, with the headers loaded from an
 * XML resource and a set of nested fragments for the individual pages. The preference pages extend
 * BasePreferenceFragment, which listens for shared-preference changes only between onResume and
 * onPause. It reacts to a change by starting or cancelling synchronization, starting or stopping
 * image downloads, resetting the connection mode, refreshing a list's summary and icon, or running
 * a theme task. setSummaries walks a preference tree on resume so that each list shows its chosen
 * entry, and getActionIcon supplies the icons for the two item-action lists. The image page clears
 * the image cache behind a progress dialog, and the about page builds its content as HTML inside a
 * WebView.
 */
package com.soltato.reader;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.soltato.reader.image.DownloadManager;
import com.soltato.reader.service.SynchronizationService;
import com.soltato.reader.task.ClearImageCacheTask;
import com.soltato.reader.task.TaskCallback;
import com.soltato.reader.task.TaskExecutor;
import com.soltato.reader.util.DensityUtils;
import com.soltato.reader.util.StreamUtils;

import java.util.List;

/**
 * Settings activity.
 */
public class SettingsActivity extends PreferenceActivity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Shows the up arrow in the action bar; tapping it is handled in onOptionsItemSelected.
		getActionBar().setDisplayHomeAsUpEnabled( true );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch( item.getItemId() )
		{
			case android.R.id.home:
				// Up simply finishes this activity, returning to whatever started it rather than
				// to a declared parent.
				finish();
				return true;
		}

		// Every other item gets the default PreferenceActivity handling.
		return super.onOptionsItemSelected( item );
	}

	@Override
	public void onBuildHeaders( List<Header> target )
	{
		loadHeadersFromResource( R.xml.settings_headers, target );
	}

	// Maps an item action to the icon shown next to its preference.
	static int getActionIcon( int action )
	{
		if( action == ReaderConstants.ITEM_ACTION_STAR )
		{
			return R.drawable.ic_menu_star_off_holo_light;
		}
		else if( action == ReaderConstants.ITEM_ACTION_SHARE )
		{
			return R.drawable.ic_menu_share_holo_light;
		}
		else if( action == ReaderConstants.ITEM_ACTION_WEB )
		{
			return R.drawable.ic_menu_web_holo_light;
		}
		else if( action == ReaderConstants.ITEM_ACTION_MARK_READ )
		{
			return R.drawable.btn_check_off_holo_light;
		}
		else
		{
			// Any other action gets a transparent resource, so no icon is visible for it.
			return android.R.color.transparent;
		}
	}

	/**
	 * Recursively walks a preference tree, descending into categories and nested screens; each
	 * ListPreference gets the label of its current value as its summary, and the two item-action
	 * lists also get their icon. Other preference types are left untouched.
	 */
	public static void setSummaries( PreferenceGroup preferenceGroup )
	{
		int size = preferenceGroup.getPreferenceCount();

		for( int i = 0; i < size; i++ )
		{
			Preference p = preferenceGroup.getPreference( i );

			if( p instanceof PreferenceCategory || p instanceof PreferenceScreen )
			{
				setSummaries( ( PreferenceGroup )p );
			}
			else if( p instanceof ListPreference )
			{
				ListPreference listPref = ( ListPreference )p;

				listPref.setSummary( listPref.getEntry() );

				// The icon comes from the value read through AppSettings, not from the list's
				// entry.
				if( listPref.getKey().equals( "primary_item_action" ) )
				{
					listPref.setIcon( getActionIcon( AppSettings.getPrimaryItemAction() ) );
				}
				if( listPref.getKey().equals( "secondary_item_action" ) )
				{
					listPref.setIcon( getActionIcon( AppSettings.getSecondaryItemAction() ) );
				}
			}
		}
	}

	/**
	 * This fragment shows the general preferences.
	 */
	public static class GeneralFragment extends BasePreferenceFragment
	{
		@Override
		public void onCreate( Bundle savedInstanceState )
		{
			super.onCreate( savedInstanceState );

			addPreferencesFromResource( R.xml.settings_general );
		}

		@Override
		public void onSharedPreferenceChanged( SharedPreferences prefs, String key )
		{
			// The base handling runs first, so synchronization, downloads, summaries and icons are
			// updated before the warning below.
			super.onSharedPreferenceChanged( prefs, key );

			// Show a warning message whenever "use volume keys" setting is
			// enabled.
			if( key.equals( "use_volume_keys" ) )
			{
				// The warning appears only when the setting becomes enabled; turning it off is
				// silent.
				if( AppSettings.isUseVolumeKeys() )
				{
					DensityUtils.showMessage( getActivity(), R.string.use_volume_keys_warning );
				}
			}
		}

		@Override
		public boolean onPreferenceTreeClick(
			PreferenceScreen preferenceScreen, Preference preference )
		{
			// The TTS entry opens a language dialog instead of the default behaviour, and
			// returning true marks the click as consumed.
			if( preference.getKey().equals( "configure_tts" ) )
			{
				SpeakLanguageDialog dialog = new SpeakLanguageDialog();

				dialog.setListener( new GeneralFragmentCallback( this ) );

				dialog.show( getFragmentManager(), "tts" );

				return true;
			}
			else
			{
				return super.onPreferenceTreeClick( preferenceScreen, preference );
			}
		}
	}

	/**
	 * This fragment shows the user interface preferences.
	 */
	public static class UIFragment extends BasePreferenceFragment
	{
		@Override
		public void onCreate( Bundle savedInstanceState )
		{
			super.onCreate( savedInstanceState );

			addPreferencesFromResource( R.xml.settings_ui );
		}
	}

	/**
	 * This fragment shows the display preferences.
	 */
	public static class DisplayFragment extends BasePreferenceFragment
	{
		@Override
		public void onCreate( Bundle savedInstanceState )
		{
			super.onCreate( savedInstanceState );

			addPreferencesFromResource( R.xml.settings_display );
		}
	}

	/**
	 * This fragment shows the synchronization preferences.
	 */
	public static class SynchronizationFragment extends BasePreferenceFragment
	{
		@Override
		public void onCreate( Bundle savedInstanceState )
		{
			super.onCreate( savedInstanceState );

			addPreferencesFromResource( R.xml.settings_synchronization );
		}
	}

	/**
	 * This fragment shows the image preferences.
	 */
	public static class ImageFragment extends BasePreferenceFragment
	{
		/**
		 * Held in fields; both the task callback and the dialog's cancel listener are constructed
		 * with this fragment.
		 */
		ProgressDialog progressDialog;
		ClearImageCacheTask cacheTask = null;

		// our task callback that receives updates from the task
		private TaskCallback taskCallback = new ImageCacheCallback( this );

		@Override
		public void onCreate( Bundle savedInstanceState )
		{
			super.onCreate( savedInstanceState );

			addPreferencesFromResource( R.xml.settings_image );
		}

		@Override
		public boolean onPreferenceTreeClick(
			PreferenceScreen preferenceScreen, Preference preference )
		{
			// Clearing is not started here; it starts only through ClearImageCacheListener when
			// the confirm dialog's OK is pressed, and the click still falls through to the default
			// handling.
			if( preference.getKey().equals( "clear_cache" ) )
			{
				DialogInterface.OnClickListener okClicked = new ClearImageCacheListener( this );
				DensityUtils.showConfirmDialog( getActivity(), R.string.clear_images_cache_confirm,
					okClicked, null );
			}

			return super.onPreferenceTreeClick( preferenceScreen, preference );
		}

		/**
		 * Shows the progress dialog first, then runs a ClearImageCacheTask through TaskExecutor;
		 * the task reports back through taskCallback.
		 */
		final void clearImageCache()
		{
			progressDialog = createProgressDialog();
			progressDialog.show();

			cacheTask = new ClearImageCacheTask( taskCallback );
			TaskExecutor.execute( cacheTask, new Void[0] );
		}

		/**
		 * Builds a horizontal, determinate progress dialog; touching outside it does nothing,
		 * while a back-press cancel is routed to ImageCacheCancelListener.
		 */
		final ProgressDialog createProgressDialog()
		{
			ProgressDialog retval = new ProgressDialog( getActivity() );
			retval.setMessage( getActivity().getString( R.string.deleting_images ) );
			retval.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
			retval.setIndeterminate( false );

			retval.setOnCancelListener( new ImageCacheCancelListener( this ) );

			retval.setCanceledOnTouchOutside( false );
			return retval;
		}
	}

	/**
	 * This fragment shows the notification preferences.
	 */
	public static class NotificationFragment extends BasePreferenceFragment
	{
		@Override
		public void onCreate( Bundle savedInstanceState )
		{
			super.onCreate( savedInstanceState );

			addPreferencesFromResource( R.xml.settings_notification );
		}
	}

	/**
	 * This fragment shows the application name, version and about text.
	 */
	public static class AboutFragment extends Fragment
	{
		@Override
		public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState )
		{
			// Prepare the about message.
			WebView webView = new WebView( getActivity() );
			// If the version lookup below throws, the stack trace is printed and the heading shows
			// the bare application name with no version.
			String appName = getActivity().getString( R.string.applicationName );
			String aboutText = StreamUtils.readAsString( getActivity().getResources()
				.openRawResource( R.raw.about ) );

			// Read the current version.
			try
			{
				// The ComponentName is used only to obtain the package name, which comes from the
				// activity's context, so the lookup is for this app's own package.
				ComponentName about = new ComponentName( getActivity(), getClass() );
				PackageInfo pi = getActivity().getPackageManager().getPackageInfo(
					about.getPackageName(), 0 );
				appName = appName + " " + pi.versionName;
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}

			// The heading is the name plus the version, for example "Reader 1.2", followed by the
			// raw about text inside a padded div.
			String html = "<div style=\"padding:0em 2em\"><h3>" + appName + "</h3>" + aboutText
				+ "</div>";
			// A transparent background lets the activity's own background show behind the page.
			webView.setBackgroundColor( Color.TRANSPARENT );
			webView.setLayerType( View.LAYER_TYPE_SOFTWARE, null );
			// With no base URL, the HTML string is rendered directly as UTF-8 text.
			webView.loadDataWithBaseURL( null, html, "text/html", "UTF-8", null );

			return webView;
		}
	}

	/**
	 * Common base for the settings pages: it keeps list summaries current and applies the side
	 * effects of changed settings, but only while the fragment is resumed.
	 */
	public static class BasePreferenceFragment extends PreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener
	{
		@Override
		public void onResume()
		{
			super.onResume();

			// Registers on resume and unregisters on pause, so changes are reacted to only while
			// the page is visible; summaries are then refreshed to catch anything changed
			// elsewhere.
			getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener( this );

			setSummaries( getPreferenceScreen() );
		}

		@Override
		public void onPause()
		{
			super.onPause();

			getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener( this );
		}

		@Override
		public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key )
		{
			// Enabling auto-update starts a synchronization right away, while disabling it only
			// cancels the scheduled alarm.
			if( "auto_update".equals( key ) )
			{
				if( AppSettings.isAutoUpdate() )
				{
					startSynchronization();
				}
				else
				{
					SynchronizationService.cancelAlarm();
				}
			}

			// A new interval takes effect only while auto-update is on: the old alarm is
			// cancelled, then synchronization is started again. With auto-update off, changing the
			// interval does nothing here.
			if( "update_interval".equals( key ) && AppSettings
				.isAutoUpdate() )
			{
				SynchronizationService.cancelAlarm();
				startSynchronization();
			}

			if( "download_images".equals( key ) )
			{
				if( AppSettings.isDownloadImages() )
				{
					DownloadManager.getInstance().start();
				}
				else
				{
					DownloadManager.getInstance().stop();
				}
			}

			if( "working_mode".equals( key ) )
			{
				Application.getInstance().resetConnectionMode();
			}

			// findPreference returns null for keys not on this screen, so the instanceof check
			// skips them.
			Preference pref = findPreference( key );
			if( pref instanceof ListPreference )
			{
				ListPreference listPref = ( ListPreference )pref;
				pref.setSummary( listPref.getEntry() );

				if( key.equals( "primary_item_action" ) )
				{
					pref.setIcon( getActionIcon( AppSettings.getPrimaryItemAction() ) );
				}
				if( key.equals( "secondary_item_action" ) )
				{
					pref.setIcon( getActionIcon( AppSettings.getSecondaryItemAction() ) );
				}
			}

			// Changes that affect how lists and themes look run PreferenceThemeTask on AsyncTask's
			// default serial executor.
			if( "theme".equals( key )
				|| "display_feed_icon".equals( key )
				|| "use_google_reader_share".equals( key )
				|| "always_show_items_of_built_in_tags".equals( key )
				|| "sort_subscriptions_by".equals( key ) )
			{
				AsyncTask.execute( new PreferenceThemeTask( this ) );
			}
		}

		private void startSynchronization()
		{
			// Without connectivity nothing starts, and nothing here retries later.
			if( ConnectivityReceiver.isConnected() )
			{
				Intent intent = new Intent( Application.getInstance(), SynchronizationService.class );
				Application.getInstance().startService( intent );
			}
		}
	}
}

/*
 * Base for the screens that MainActivity hosts. It holds the activity and offers empty lifecycle,
 * menu, key and sync-progress hooks for subclasses to override. By default the boolean hooks
 * return false and onRetainNonConfigurationInstance returns null. Subclasses must supply
 * showSelection and reload. Every popup built by showPopupMenu shares one listener that routes
 * clicks back to onPopupItemSelected. sendFeedback builds a send intent for a feedback mail and,
 * in debug mode, attaches a text file of diagnostics and logs.
 */
package com.soltato.reader;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.util.DensityUtils;
import com.soltato.reader.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseScreen {

	protected MainActivity activity;
	/**
	 * Created once per screen and shared by every popup; it calls back into this screen's
	 * onPopupItemSelected.
	 */
	private PopupMenu.OnMenuItemClickListener menuClickListener = new MenuClickListener(this);
	
	public BaseScreen(MainActivity activity) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
	}
	
	protected void onPostCreate(Bundle savedInstanceState) {
		
	}
	
	public void onConfigurationChanged(Configuration newConfig){
		
	}

	public void onResume() {

	}

	public void onSaveInstanceState(Bundle outState) {
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	public boolean onBackPressed() {
		return false;
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
	
	public Object onRetainNonConfigurationInstance(){
		return null;
	}
	
	public void refreshTags() {
	}

	public void showProgress() {

	}

	public void onBatchSynced(int count) {

	}
	
	public void onNewItemsSynced(int count) {

	}
	
	public void hideProgress() {
		
	}
	
	public void onReadStatesChanged(Set readIds, Set unreadIds) {
		
	}

	public void onItemsUpdated(HashSet updatedIds) {
		
	}
	
	/**
	 * Any exception from building the debug report, writing the file or starting the chooser ends
	 * in the outer catch and is shown as a toast, and no mail is offered then.
	 */
	protected void sendFeedback() {

    	try {
        	final Intent intent = new Intent(Intent.ACTION_SEND);
        	intent.setType("plain/text");
        	intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        	intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.applicationName) + " Feedback");
        	
        	if (AppSettings.isDebugMode()) {
	        	final StringBuilder sb = new StringBuilder();
	        	sb.append("DEBUG INFO - Version ");
	        	try {
	        		// Only the package name of this component is used, and it comes from the
	        		// activity context. If the lookup fails, the stack trace is printed and the
	        		// report goes on without a version.
	        		ComponentName component = new ComponentName(activity, this.getClass());
	        		PackageManager manager = activity.getPackageManager();
	        	    PackageInfo info = manager.getPackageInfo(component.getPackageName(), 0);
	        	    String version = info.versionName;
	        	    sb.append(version);
	        	} 
	        	catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        	
	        	// The store timestamp and the last sync value are turned into dates with
	        	// Date(long), which reads them as milliseconds since the epoch.
	        	long lastUpdate = ReaderStore.latestUpdateTime();
	        	sb.append("\nService: " + AppSettings.getFeedService());
	        	sb.append("\nNewest item: ").append(new Date(lastUpdate));
	        	sb.append("\nTotal items: ").append(ReaderStore.countItems());
	        	sb.append("\nLast auto sync: ").append(new Date(AppSettings.getLastSync()));
	
	        	sb.append("\nSettings\n");
	        	sb.append(AppSettings.exportSettingsJson());
	        	
	        	sb.append("\n\nLogs\n\n");
	        	// With no log file the Logs section stays empty, but its heading is still written.
	        	if (LogUtils.logFileExists()) {
	        		sb.append(LogUtils.readLog());
	        	}
	        	
	        	// FileOutputStream without append truncates, so each feedback run overwrites the
	        	// previous report at the root of external storage.
	        	File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/reader-feedback.txt");
	
	        	OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(f));
	        	try {
	        		out.write(sb.toString());
	        		out.flush();
	        	} finally {
	        		// Closing in finally releases the file even when write throws; the exception
	        		// still goes on to the outer catch.
	        		out.close();
	        	}
	        	
	        	Uri uri = Uri.fromFile(f);
	        	intent.putExtra(Intent.EXTRA_STREAM, uri);
        	}
		    // The chooser is started in both modes; only debug mode adds the file stream.
		    activity.startActivity(Intent.createChooser(intent, "Send feedback mail..."));
		}
		catch (Exception e) {
    		DensityUtils.showToast(activity, "Failed to send feedback: " + e.getMessage());
		}
	
	}

	/**
	 * Subclasses must handle selection and reload; these hooks have no default.
	 */
	public abstract void showSelection(int tagId, int feedId, int itemId);

	public abstract void reload(boolean resetItems);
	
	protected boolean onPopupItemSelected(MenuItem item) {
		return false;
	}
	
	/**
	 * Inflates menuRes into a new popup anchored at view; its clicks reach onPopupItemSelected
	 * through the shared listener.
	 */
	protected void showPopupMenu(int menuRes, View view) {
		final PopupMenu popup = new PopupMenu(activity, view);
		MenuInflater inflater = popup.getMenuInflater();
		Menu menu = popup.getMenu();
		inflater.inflate(menuRes, menu);
		popup.setOnMenuItemClickListener(menuClickListener);
		popup.show();
	}
}

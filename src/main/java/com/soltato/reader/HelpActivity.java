/*
 * Shows the bundled HTML help page in a `WebView`, with relative "images/" paths rewritten to the
 * app's asset folder so its pictures load. The up button closes the screen.
 */
package com.soltato.reader;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.soltato.reader.util.StreamUtils;

import java.io.InputStream;

public class HelpActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Set before `super.onCreate` so the theme applies to the window.
		setTheme(AppSettings.getTheme());
		
		super.onCreate(savedInstanceState);

		try {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Throwable e) {
			// Action bar may be unavailable
		}
		
		WebView browser = new WebView(this);
				
		InputStream is = getResources().openRawResource(R.raw.help);		
		String page = StreamUtils.readText(is);
		
		// Every "images/" in the page becomes an asset URL, since relative paths would not resolve
		// against the placeholder base URL.
		page = page.replaceAll("images/", "file:///android_asset/images/");
		
		browser.loadDataWithBaseURL("dummy://localhost", page, "text/html", "UTF-8", null);
		
		setContentView(browser);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}	

}

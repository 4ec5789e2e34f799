/*
 * Shows the WebView's page-load progress in the fragment's progress bar.
 */
package com.soltato.reader;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

class AuthProgressClient extends WebChromeClient {
	final ProgressBar progressBar;
	final AuthFragment fragment;
	AuthProgressClient(AuthFragment fragment, ProgressBar bar) {
		this.fragment = fragment;
		progressBar=bar;
	}
	@Override
	public void onProgressChanged(WebView view, int progress) {
		super.onProgressChanged(view, progress);
		// At 100 the bar is hidden; any lower value, such as 40, shows it again, so the next load
		// is visible.
		if(progress == 100) {
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
		}
		progressBar.setProgress(progress);
	}
}

/*
 * Mirrors page load progress in the owner's progress bar. Values below 100 show and update the
 * bar, and 100 hides it, so the bar reappears whenever a new load starts.
 */
package com.soltato.reader.widget;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {

	final ItemView owner;

	ProgressChromeClient(ItemView owner) {
		this.owner = owner;
	}

	@Override
	public void onProgressChanged(WebView webview, int progress) {
		if (progress == 100) {
			owner.progressBar.setVisibility(View.GONE);
		} else {
			if (owner.progressBar.getVisibility() != View.VISIBLE) {
				owner.progressBar.setVisibility(View.VISIBLE);
			}
			owner.progressBar.setProgress(progress);
		}
	}
}

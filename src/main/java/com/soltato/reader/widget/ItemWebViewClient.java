/*
 * Passes every URL the web view is about to follow to ItemView.handleUrl as a normal click, not a
 * long press.
 */
package com.soltato.reader.widget;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ItemWebViewClient extends WebViewClient {

	final ItemView owner;

	ItemWebViewClient(ItemView owner) {
		this.owner = owner;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return owner.handleUrl(url, false);
	}
}

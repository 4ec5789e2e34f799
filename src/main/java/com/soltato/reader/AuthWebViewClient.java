package com.soltato.reader;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltato.reader.util.DensityUtils;

class AuthWebViewClient extends WebViewClient {
	final AuthFragment fragment;
	AuthWebViewClient(AuthFragment fragment) {
		this.fragment = fragment;
	}
	/**
	 * Set by handleRedirect, so that onPageStarted acts on the redirect at most once.
	 */
	private boolean authHandled = false;
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (url != null && url.startsWith("http://localhost")
				&& !authHandled) {
			handleRedirect(view, url);
		}
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url != null && url.startsWith("http://localhost")) {
			handleRedirect(view, url);
			// Returning true stops the WebView from loading the localhost address itself.
			return true;
		} else {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	// The OAuth redirect carries either an error or the authorization code.
	protected void handleRedirect(WebView view, String url) {
		// Set first, so a page start that follows for the same redirect is not handled a second
		// time.
		this.authHandled = true;
		Uri uri = Uri.parse(url);
		if (uri.getQueryParameter("error") != null) {
			DensityUtils.showToast(this.fragment.getActivity(), 
					R.string.failed_to_authorize);
			if (this.fragment.authCallback != null) {
				this.fragment.authCallback.onCancel();
			}
		} else {
			String code = uri.getQueryParameter("code");
			if (code != null) {
				TokenExchangeTask task = new TokenExchangeTask(this, code);
				task.execute();
			} else {
				// With neither an error nor a code, the flow starts again from the authorization
				// URL.
				DensityUtils.showToast(this.fragment.getActivity(), 
						R.string.failed_to_authorize);
				view.loadUrl(this.fragment.fenriraClient
						.getAuthorizationUrl());
			}
		}
	}
}

/*
 * Shows the OAuth sign-in page in a WebView, with a thin progress bar over its top edge, and
 * starts the authorization flow when the fragment is first created. The OAuth client built in
 * onCreateView is later read by AuthWebViewClient and TokenExchangeTask. The callback set through
 * setAuthCallback receives the result they report.
 */
package com.soltato.reader;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.fenrira.api.OAuthClient;
import com.soltato.reader.util.DensityUtils;

public class AuthFragment extends Fragment {
	OAuthClient fenriraClient;
	AuthCallback authCallback;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new client is built each time the view is created, so the client always belongs to the
		// current view.
		fenriraClient = new OAuthClient(AppSettings.serverUrl("https://cloud.fenrira.com"),
				"YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
		FrameLayout parentLayout = new FrameLayout(getActivity());
		ProgressBar progressBar = new ProgressBar(getActivity(),null,android.R.attr.progressBarStyleHorizontal);
		WebView webView = new WebView(getActivity());
		webView.setWebChromeClient(new AuthProgressClient(this,progressBar));
		webView.setWebViewClient(new AuthWebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		// The WebView must be added first, because onActivityCreated looks it up as child 0 of
		// this layout.
		parentLayout.addView(webView);
		parentLayout.addView(progressBar);
		progressBar.getLayoutParams().height = Math.round(DensityUtils.toPixels(15,getActivity()));
		((FrameLayout.LayoutParams)progressBar.getLayoutParams()).topMargin = -Math.round(DensityUtils.toPixels(5,getActivity()));
		return parentLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The authorization URL is loaded only on a fresh start; after a restore, this method does
		// not reload the page.
		if (savedInstanceState == null) {
			String url = fenriraClient.getAuthorizationUrl();
			FrameLayout layout = (FrameLayout)getView();
			WebView webView = (WebView)layout.getChildAt(0);
			webView.loadUrl(url);
		}
	}
	
	public void setAuthCallback(AuthCallback authCallback) {
		this.authCallback = authCallback;
	}
}

/*
 * Exchanges the OAuth authorization code for an access token off the main thread. It saves the
 * refresh token in AppSettings and passes the access token to the fragment's callback.
 */
package com.soltato.reader;

import android.os.AsyncTask;

class TokenExchangeTask extends AsyncTask<Void, Void, String> {
	final AuthWebViewClient owner;
	final String code;
	TokenExchangeTask(AuthWebViewClient client,String code) {
		owner = client;
		this.code=code;
	}	
	@Override
	protected String doInBackground(Void... args) {
		return fetchAccessToken(args);
	}
	protected String fetchAccessToken(Void... args) {
		String accessToken = this.owner.fragment.fenriraClient.requestAccessToken(this.code);
		AppSettings.setRefreshToken(this.owner.fragment.fenriraClient.getRefreshToken());
		// The callback is called from doInBackground, on the background thread.
		if (this.owner.fragment.authCallback != null) {
			this.owner.fragment.authCallback.onAccessToken(accessToken);
		}
		return accessToken;
	}
}

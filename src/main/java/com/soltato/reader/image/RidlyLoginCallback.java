/*
 * On an auth error, gets a new token for the stored account name from GoogleAuthCookie, saves it,
 * and sets it on the owner's client. The cast holds because SessionManager attaches this callback
 * only to a ReaderApi.
 */
package com.soltato.reader.image;

import app.reader.ReaderApi;
import com.soltato.reader.AppSettings;
import com.soltato.reader.Application;

class RidlyLoginCallback implements com.google.reader.AuthListener {
	final SessionManager owner;
	
	RidlyLoginCallback(SessionManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void onAuthError() {
		GoogleAuthCookie auth = new GoogleAuthCookie(Application.getInstance(), 
			AppSettings.getAccountName());
		String token = auth.getToken();
		AppSettings.setAccessToken(token);
		((ReaderApi)owner.syncClient).setAuthToken(token);
	}			
}

package com.soltato.reader.image;

import app.reader.ReaderApi;
import com.soltato.reader.AppPreferences;
import com.soltato.reader.Application;

class RidlyLoginCallback implements com.google.a.c {
	final SessionManager owner;
	
	RidlyLoginCallback(SessionManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void dl() {
		GoogleAuthCookie auth = new GoogleAuthCookie(Application.getInstance(), 
			AppPreferences.getAccountName());
		String token = auth.getToken();
		AppPreferences.setAccessToken(token);
		((ReaderApi)owner.syncClient).setAuthToken(token);
	}			
}

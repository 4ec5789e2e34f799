package com.soltato.reader.image;

import com.soltato.reader.AppPreferences;
import com.fenrira.api.AccessTokenProvider;
import com.fenrira.api.OAuthClient;

class FenriraTokenSource implements AccessTokenProvider {
	final SessionManager owner;
	
	FenriraTokenSource(SessionManager owner) {
		this.owner = owner;
	}
	
	@Override
	public String getAccessToken() {
		OAuthClient client = new OAuthClient("https://cloud.fenrira.com", "YOUR_CLIENT_ID", 
			"YOUR_CLIENT_SECRET", AppPreferences.getRefreshToken());
		String accessToken = client.getToken();
		AppPreferences.setAccessToken(accessToken);
		return accessToken;
	}
}

/*
 * Supplies a fresh access token by exchanging the stored refresh token through an OAuthClient, and
 * saves the result in AppSettings so later sync clients start with it.
 */
package com.soltato.reader.image;

import com.soltato.reader.AppSettings;
import com.fenrira.api.AccessTokenProvider;
import com.fenrira.api.OAuthClient;

class FenriraTokenSource implements AccessTokenProvider {
	final SessionManager owner;
	
	FenriraTokenSource(SessionManager owner) {
		this.owner = owner;
	}
	
	@Override
	public String getAccessToken() {
		OAuthClient client = new OAuthClient(AppSettings.serverUrl("https://cloud.fenrira.com"), "YOUR_CLIENT_ID", 
			"YOUR_CLIENT_SECRET", AppSettings.getRefreshToken());
		String accessToken = client.getToken();
		AppSettings.setAccessToken(accessToken);
		return accessToken;
	}
}

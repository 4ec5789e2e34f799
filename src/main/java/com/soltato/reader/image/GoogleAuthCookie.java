/*
 * Obtains a session cookie for one device account. getToken finds the "com.google" account by
 * name, discards the stored auth token, fetches a fresh "ah" token, saves it, and trades it for
 * the ACSID cookie through fetchSessionCookie. The class serves as a TokenSource, and a null
 * result means no cookie was obtained.
 */
package com.soltato.reader.image;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.soltato.reader.AppSettings;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class GoogleAuthCookie implements TokenSource {

	private Context context;
	private String accountName;
	
	public GoogleAuthCookie(Context context, String name) {
		this.context = context;
		this.accountName = name;
	}
	
	@Override
	public String getToken() {
		String srvToken = AppSettings.getAuthToken();
		String sessionCookie = null;
		
		AccountManager mgr = AccountManager.get(context);
		Account account = findAccount(mgr, accountName);

		if (account != null) {
			// Invalidating first makes AccountManager issue a new token instead of handing back
			// its cached one; the stored access token is cleared as well.
			mgr.invalidateAuthToken("com.google", srvToken);
			AppSettings.setAccessToken(null);
			
			try {
				// Blocks until the token arrives; a failure here or in the cookie request is
				// printed and leaves the result null.
				srvToken = mgr.blockingGetAuthToken(account, "ah", true);
				AppSettings.setAuthToken(srvToken);
				sessionCookie = fetchSessionCookie(srvToken);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return sessionCookie;
	}

	public String fetchSessionCookie(String srvToken) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet httpget = null;
		
		try {
			// Redirects are turned off so the 302 reply itself comes back and the cookies it sets
			// can be read from the client's cookie store.
			client.getParams().setBooleanParameter(
					ClientPNames.HANDLE_REDIRECTS, false);
			
			httpget = new HttpGet(AppSettings.serverUrl("https://www.appserver.example/_ah/login?continue=http://localhost/&auth=") + srvToken );
			HttpResponse resp = client.execute(httpget);

			int statusCode = resp.getStatusLine().getStatusCode();
			if (statusCode == 302) {
				// We expect to get a redirect
				List<Cookie> cookies = client.getCookieStore().getCookies();
				for (Cookie ck : cookies) {
					// Only a cookie named exactly ACSID counts; any status other than 302, or no
					// such cookie, ends in null.
					if (ck.getName().equals("ACSID")) {
						return ck.getValue();
					}
				}
			}
		}
		catch(ClientProtocolException e) {
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		finally {
			client.getParams().setBooleanParameter(
					ClientPNames.HANDLE_REDIRECTS, true);
		}
		
		return null;
	}
	
	private Account findAccount(AccountManager mgr, String accountName) {
		// Matches the account name exactly and case-sensitively; null when no account matches.
		Account[] accounts = mgr.getAccountsByType("com.google");
		
		if (accounts != null) {
			for(int i = 0; i < accounts.length; i++) {
				if (accounts[i].name.equals(accountName)) {
					return accounts[i]; 
				}
			}
		}

		return null;
	}
}

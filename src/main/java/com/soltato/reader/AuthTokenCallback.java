/*
 * Handles the result of an AccountManager auth-token request for AuthorizationActivity. If the
 * account manager needs the user's consent, its intent is started for a result; if a token
 * arrives, it is saved and a session cookie is fetched in the background through AuthorizeTask.
 * Any exception from getResult or the steps after it, including a cancelled or failed request,
 * only shows a failure toast.
 */
package com.soltato.reader;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.os.Bundle;

import com.soltato.reader.image.GoogleAuthCookie;
import com.soltato.reader.image.TokenSource;
import com.soltato.reader.util.DensityUtils;

class AuthTokenCallback implements AccountManagerCallback{
	
	final AuthorizationActivity activity;
	
	AuthTokenCallback(AuthorizationActivity activity) {
		this.activity = activity;
	}
	
	public void run(AccountManagerFuture future) {
		try {
			Bundle bundle = (Bundle)future.getResult();
			if (bundle.containsKey(AccountManager.KEY_INTENT)) {
				Intent intent = ((Intent)bundle.getParcelable(AccountManager.KEY_INTENT));
				// Clearing FLAG_ACTIVITY_NEW_TASK keeps the consent screen in this task so its
				// result comes back to the activity with request code 1.
				intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
	            
				activity.startActivityForResult(intent, 1);
			} else if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {
	            String authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
	            AppSettings.setAuthToken(authToken);
	            
	            // The token is saved first because AuthorizeTask reads it back from
	            // AppSettings.
	            TokenSource source = new GoogleAuthCookie(activity, AppSettings.getAccountName());
	            new AuthorizeTask(activity).execute(new TokenSource[]{source});
	        }
		} catch (Exception e) {
			DensityUtils.showToast(activity, R.string.failed_to_authorize);
	    }
	}
}

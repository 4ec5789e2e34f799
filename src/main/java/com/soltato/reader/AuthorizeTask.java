/*
 * Exchanges the saved Google auth token for a session cookie off the main thread; a non-null
 * cookie is passed to AuthorizationActivity.saveAccountAndFinish from the background thread and is
 * also the task's result.
 */
package com.soltato.reader;

import android.os.AsyncTask;

import com.soltato.reader.image.GoogleAuthCookie;
import com.soltato.reader.image.TokenSource;

class AuthorizeTask extends AsyncTask {
	final AuthorizationActivity activity;
	
	AuthorizeTask(AuthorizationActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
    	return requestToken((TokenSource[])params);
    }

	protected String requestToken(TokenSource... params) {
		// Only the first TokenSource is used, and it must be a GoogleAuthCookie or the cast
		// throws.
		String result = ((GoogleAuthCookie)params[0]).fetchSessionCookie(
				AppSettings.getAuthToken());
		
	    if (result != null) {
	    	activity.saveAccountAndFinish(result);
	    }
	    
	    return result;
	}
}

/*
 * Background sign-in for The Old Reader: asks the first TokenSource for an account token, records
 * that token with SessionManager and returns it as the task result for the TaskCallback.
 */
package com.soltato.reader;

import com.soltato.reader.image.SessionManager;
import com.soltato.reader.image.TokenSource;
import com.soltato.reader.task.AbstractCallbackTask;
import com.soltato.reader.task.TaskCallback;

public class OldReaderSignInTask extends AbstractCallbackTask {
	public OldReaderSignInTask(TaskCallback cb) {
		super(cb);
	}

	@Override
	protected Object runInBackground(Object[] params) {
		return fetchSessionToken((TokenSource[])params);
	}
	
	protected String fetchSessionToken(TokenSource... params) {
		// Only the first source is read; further entries are ignored and an empty array throws.
		TokenSource tokenSource = params[0];
		
		String accountToken = tokenSource.getToken();
		SessionManager.updateAccount(accountToken);
		
		return accountToken;
	}

}

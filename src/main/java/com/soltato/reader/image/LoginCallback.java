/*
 * Auth listener for the ReaderClient sync client; it ignores authentication errors.
 */
package com.soltato.reader.image;

class LoginCallback implements com.google.reader.AuthListener {
	final SessionManager owner;
	LoginCallback(SessionManager owner) {
		this.owner = owner;
	}
	@Override
	public void onAuthError() {
	}				
}

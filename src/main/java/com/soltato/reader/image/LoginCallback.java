package com.soltato.reader.image;

class LoginCallback implements com.google.a.c {
	final SessionManager owner;
	LoginCallback(SessionManager owner) {
		this.owner = owner;
	}
	@Override
	public void dl() {
	}				
}

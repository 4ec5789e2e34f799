/*
 * Holds a user id, token and secret; only the user id can be read back.
 */
package com.fenrira.model;

public class Session {
	private String userId;
	private String token;
	private String secret;

	public String getUserId() {
		return this.userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}
}

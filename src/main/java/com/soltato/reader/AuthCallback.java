/*
 * Receives the outcome of sign-in: an access token, or a cancellation.
 */
package com.soltato.reader;

public interface AuthCallback {
	void onAccessToken(String accessToken);
	void onCancel();
}

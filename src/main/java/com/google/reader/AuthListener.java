/*
 * Callback that ReaderClient calls when a request gets HTTP status 400 or 401.
 */
package com.google.reader;

public interface AuthListener {
	void onAuthError();
}

/*
 * Checked exception that carries an HTTP status code; its message joins the code and the text, as
 * in "401: Unauthorized(token)".
 */
package com.google.reader;

public class HttpStatusException extends Exception {

	public int statusCode;

	public HttpStatusException(int statusCode, String text) {
		super(String.valueOf(statusCode) + ": " + text);
		this.statusCode = statusCode;
	}

	public HttpStatusException() {
		super();
	}
}

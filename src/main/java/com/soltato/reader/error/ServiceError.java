/*
 * Error notification carrying a numeric code, a message and a cause; wrapping a throwable keeps
 * code at 0 and copies the throwable's message.
 */
package com.soltato.reader.error;

public class ServiceError implements ErrorType {
	public int code = 0;
	public String message;
	public Throwable cause;
	
	public ServiceError(Throwable e) {
		message = e.getMessage();
		cause = e;
	}

	public ServiceError(int code, String message, Throwable cause) {
		this.code = code;
		this.message = message;
		this.cause = cause;
	}
}

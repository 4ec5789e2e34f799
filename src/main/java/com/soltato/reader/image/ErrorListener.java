package com.soltato.reader.image;

import com.soltato.reader.error.ErrorType;

/**
 * Notification of a new error
 */
public interface ErrorListener {
	/**
	 * Reports a new error
	 *
	 * @param error the error
	 */
	void onError(ErrorType error);
}

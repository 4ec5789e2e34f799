/*
 * Interface for anything that can supply a token string on demand.
 */
package com.soltato.reader.image;

public interface TokenSource {
	public String getToken();
}

/*
 * Form-encodes text for URLs, so a space becomes "+" and "&" becomes "%26".
 */
package com.soltato.reader.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL utilities.
 */
public class UrlUtils {

	/**
	 * URL-encodes s as UTF-8.
	 */
	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}

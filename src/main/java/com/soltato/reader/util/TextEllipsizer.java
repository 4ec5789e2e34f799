/*
 * Cuts long text and appends a suffix, trimming the cut, so "Hello world" at max 6 with "…" gives
 * "Hello…".
 */
package com.soltato.reader.util;

/**
 * Shortens text to a maximum length.
 */
public class TextEllipsizer {

	/**
	 * Text longer than max is cut to max characters followed by suffix; null stays null.
	 */
	public static String ellipsize(String text, int max, String suffix) {
		if (text == null || text.length() <= max) {
			return text;
		}
		return text.substring(0, max).trim() + suffix;
	}
}

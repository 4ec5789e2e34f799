/*
 * Finds the character set of HTML bytes from the first 4096 bytes of a stream. It first looks for
 * a Content-Type meta tag and takes its charset value. If there is none, it falls back to
 * CharsetGuesser.
 */
package com.soltato.reader.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Detect character set encoding of HTML data.
 */
public class CharsetDetector {

	private static final Pattern metaPattern = Pattern.compile(
			"(?i)<meta[^>]*?http-equiv=\"Content-Type\"[^>]*?>"); 
	private static final Pattern charsetPattern = Pattern.compile("(?i)charset[^=]*=[\\s]*([^\"]+)"); 
	
	// ============================================================================================

	public static String readCharset(InputStream input) {
		// Returned unchanged if reading throws an IOException.
		String charset = "UTF-8";

		byte[] buffer = new byte[4096];
		try {
			// Only this one read is examined, so the meta tag must fall within the first buffer.
			input.read(buffer);
			
			// ASCII decoding is enough to match the tag, whatever the page's real encoding.
			String content = StreamUtils.decodeBytes(buffer, "US-ASCII");
			Matcher matcher = metaPattern.matcher(content);
			if (matcher.find()) {
				String meta = matcher.group();
				matcher = charsetPattern.matcher(meta);
				// For content="text/html; charset=windows-1251" the group is windows-1251. The
				// capture stops at the next double quote.
				if (matcher.find())
					return matcher.group(1);
			}
		
			charset = detectCharset(buffer);
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		
		return charset;
	}
	
	/**
	 * Detect character set
	 */
	public static String detectCharset(byte[] data) {
		CharsetGuesser guesser = new CharsetGuesser(data, Charset.forName("ISO-8859-1"));
		return guesser.guess().name();
	}
}

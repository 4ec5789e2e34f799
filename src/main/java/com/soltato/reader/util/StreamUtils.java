/*
 * Most helpers print read failures and return "", null or a partial array instead of throwing;
 * copyStream alone passes IOException on and closes nothing. readString, readLines and
 * downloadString close the stream they read.
 */
package com.soltato.reader.util;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Stream utilities.
 */
public class StreamUtils {

	/**
	 * Reads the whole stream as UTF-8 and closes it. Returns "" when reading fails.
	 */
	public static String readString(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copyStream(in, out);
			// Bytes are buffered fully before decoding, so a multi-byte character split across
			// reads still decodes.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			closeQuietly(in);
		}
	}

	public static String readAsString(InputStream in) {
		return readString(in);
	}

	public static String readText(InputStream in) {
		return readString(in);
	}

	/**
	 * Reads the stream line by line and closes it. A null stream or a read failure gives the
	 * lines read so far, possibly none.
	 */
	public static String[] readLines(InputStream in, String charset) {
		ArrayList<String> lines = new ArrayList<String>();
		if (in != null) {
			try {
				// An unknown charset name throws UnsupportedEncodingException, which is an
				// IOException, so the result is then an empty array.
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
				String line;
				while ((line = reader.readLine()) != null) {
					lines.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(in);
			}
		}
		return lines.toArray(new String[lines.size()]);
	}

	public static String decodeBytes(byte[] data, String charset) {
		try {
			return new String(data, charset);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the platform default charset.
			return new String(data);
		}
	}

	/**
	 * Downloads the page at url; null unless the server answers 200.
	 */
	public static String downloadString(String url, String charset) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
				return null;
			}
			InputStream in = entity.getContent();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copyStream(in, out);
				// An unknown charset name throws here too and is caught below, giving null.
				return out.toString(charset);
			} finally {
				closeQuietly(in);
			}
		} catch (Throwable e) {
			// Catches Throwable, so network errors, bad URLs and decoding errors all end as null.
			e.printStackTrace();
			return null;
		}
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		// Reads until -1 in 8192-byte chunks; neither stream is closed or flushed here.
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	private static void closeQuietly(InputStream in) {
		try {
			if (in != null) in.close();
		} catch (IOException e) {
			// nothing left to do
		}
	}
}

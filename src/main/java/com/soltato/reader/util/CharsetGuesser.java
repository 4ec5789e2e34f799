/*
 * Picks a Charset from the bytes alone. Byte order marks are checked first; then one pass walks
 * the bytes, skipping ASCII and checking each multi-byte sequence. Empty data has no mark and no
 * high bytes, so it gives US-ASCII.
 */
package com.soltato.reader.util;

import java.nio.charset.Charset;

/**
 * Guesses the character set of raw bytes: a byte order mark decides first, then bytes that are all
 * ASCII give US-ASCII, valid multi-byte UTF-8 gives UTF-8, and anything else the default.
 */
public class CharsetGuesser {

	private final byte[] data;
	private final Charset defaultCharset;

	public CharsetGuesser(byte[] data, Charset defaultCharset) {
		this.data = data;
		this.defaultCharset = defaultCharset;
	}

	public Charset guess() {
		if (startsWith(0xEF, 0xBB, 0xBF)) return Charset.forName("UTF-8");
		if (startsWith(0xFE, 0xFF)) return Charset.forName("UTF-16BE");
		if (startsWith(0xFF, 0xFE)) return Charset.forName("UTF-16LE");

		boolean ascii = true;
		int i = 0;
		while (i < data.length) {
			int b = data[i] & 0xFF;
			if (b < 0x80) {
				i++;
				continue;
			}
			ascii = false;
			// Maps a lead byte to its continuation count: C2 to DF needs 1, E0 to EF needs 2, F0
			// to F4 needs 3. 80 to C1 give -1, and F5 to FF reach the 2 branch but are rejected by
			// the next line. So C3 A9 is one two-byte sequence.
			int extra = b >= 0xF0 && b <= 0xF4 ? 3 : b >= 0xE0 ? 2 : b >= 0xC2 && b < 0xE0 ? 1 : -1;
			if (extra < 0 || b > 0xF4) return defaultCharset;
			for (int k = 1; k <= extra; k++) {
				// A sequence cut off by the end of the buffer still counts as valid.
				if (i + k >= data.length) return Charset.forName("UTF-8");
				if ((data[i + k] & 0xC0) != 0x80) return defaultCharset;
			}
			i += extra + 1;
		}
		return ascii ? Charset.forName("US-ASCII") : Charset.forName("UTF-8");
	}

	private boolean startsWith(int... bom) {
		if (data.length < bom.length) return false;
		for (int i = 0; i < bom.length; i++) {
			if ((data[i] & 0xFF) != bom[i]) return false;
		}
		return true;
	}
}

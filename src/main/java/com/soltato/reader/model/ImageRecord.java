/*
 * Serializable record of an image URL with an id, a status byte, a retry count and a timestamp.
 * Identity rests on the URL alone, so sets and maps hold one record per URL whatever its other
 * fields.
 */
package com.soltato.reader.model;

import java.io.Serializable;

public class ImageRecord implements Serializable {
        
	public int id;

	public String url;

	public byte status;
        
        /**
         * A byte, so incrementing past 127 wraps to -128.
         */
        public byte retries = 0;
        
        public long timestamp = 0;

	public ImageRecord() {
	}

	public ImageRecord(int id, String url, byte status) {
		this.id = id;
		this.url = url;
		this.status = status;
	}

	public ImageRecord(String url, byte status) {
		// Records built this way have id 0.
		this(0, url, status);
	}
        
        public void incrementRetries() {
            retries++;
        }

	/**
	 * Hashes on url only, which keeps it consistent with equals.
	 */
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// With a null url the result is 31 * 1 + 0 = 31.
		result = PRIME * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	/**
	 * Two records are equal when their urls match. id, status, retries and timestamp are
	 * ignored.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass rather than instanceof, so an instance of a subclass never equals a plain
		// ImageRecord.
		if (getClass() != obj.getClass())
			return false;
		final ImageRecord other = (ImageRecord) obj;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}
}

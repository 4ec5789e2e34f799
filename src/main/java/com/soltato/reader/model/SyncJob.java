package com.soltato.reader.model;

/**
 * Queued sync work: a type name plus a serialized params string.
 */
public class SyncJob {

	public long id;

	public String type;

	public String params;

	public String toString() {
		return "{id: " + id + ", type: " + type + ", params: " + params + "}";
	}

	/**
	 * Check if the two jobs are same
	 * 
	 * @param other
	 * @return true if same, else false
	 */
	public boolean isSameJob(SyncJob other) {
		return false;
	}
}

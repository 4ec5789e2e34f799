/*
 * The start time is taken at construction, so start() is needed only to measure again from a later
 * point.
 */
package com.soltato.reader.util;

import android.util.Log;

/**
 * Logs how long a piece of work took.
 */
public class PerfTimer {

	private long start = System.currentTimeMillis();

	public void start() {
		start = System.currentTimeMillis();
	}

	/**
	 * Logs msg with the milliseconds since start.
	 */
	public void logElapsed(String tag, String msg) {
		Log.d(tag, msg + " " + (System.currentTimeMillis() - start) + " ms");
	}
}

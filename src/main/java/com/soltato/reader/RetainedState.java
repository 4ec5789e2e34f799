/*
 * Built by the phone controller on a configuration change and read back in its next onCreate.
 */
package com.soltato.reader;

/**
 * Plain holder of the state a controller retains across a configuration change. Fields start at
 * zero or null until set.
 */
public class RetainedState {
	public int page;
	public int mode;
	public Object tagsState;
	public Object itemsState;
}

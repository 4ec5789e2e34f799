package com.soltato.reader;

/**
 * Plain holder of the state a controller retains across a configuration change. Fields start at
 * zero or null until set.
 */
public class RetainedState {
	public int position;
	public int mode;
	public Object extra;
	public Object payload;
}

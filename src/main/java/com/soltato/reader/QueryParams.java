package com.soltato.reader;

/**
 * Plain holder of query fields. Fields start at zero or null until set.
 */
public class QueryParams {
	public int position;
	public int mode;
	public Object extra;
	public Object payload;
}

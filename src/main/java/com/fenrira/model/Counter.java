/*
 * Holds an id string and an integer count as public fields.
 */
package com.fenrira.model;

public class Counter {
	public String itemId;
	public int count;
}

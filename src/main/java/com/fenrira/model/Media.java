/*
 * Holds an href and a type string as public fields.
 */
package com.fenrira.model;

public class Media {
	public String href;
	public String type;
}

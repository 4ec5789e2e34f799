/*
 * Holds a note's title, content and archived flag; a note starts unarchived.
 */
package com.soltato.reader.model;

/**
 * Note item model
 */
public class Note {

	public String title;

	public String content;

	public boolean archived = false;
}

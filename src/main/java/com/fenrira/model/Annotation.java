/*
 * Carries one annotation's text and author; ReaderParser.parseItem fills both from an annotation
 * object's content and author fields.
 */
package com.fenrira.model;

/**
 * Plain holder for an annotation's content and author; both start null.
 */
public class Annotation {
	private String content;
	private String author;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

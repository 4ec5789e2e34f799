package com.fenrira.model;

/**
 * Plain holder for a folder title and summary; both start null.
 */
public class Folder {
	private String title;
	private String summary;

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

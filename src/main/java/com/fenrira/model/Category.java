package com.fenrira.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries and the continuation after them. The list starts empty, and getEntries returns it live.
 */
public class Category {
	private String continuation;
	private List entries;

	public Category() {
		this.entries = new ArrayList();
	}

	public List getEntries() {
		return this.entries;
	}

	public String getContinuation() {
		return this.continuation;
	}

	public void setContinuation(String continuation) {
		this.continuation = continuation;
	}
}

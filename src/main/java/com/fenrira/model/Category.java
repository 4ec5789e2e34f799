package com.fenrira.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Named group of entries. The list starts empty, and getEntries returns it live.
 */
public class Category {
	private String name;
	private List entries;

	public Category() {
		this.entries = new ArrayList();
	}

	public List getEntries() {
		return this.entries;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

/*
 * Describes one subscription: id, title, feed and site addresses, sort id, categories and an
 * update time. Fields are stored as given, without validation.
 */
package com.fenrira.model;

import java.util.ArrayList;

/**
 * Feed model. url and updated have setters but no getters. categories starts empty, and
 * getCategories returns the live list.
 */
public class Feed {
	private String itemId;
	private String title;
	private String url;
	private String htmlUrl;
	private String sortId;
	private ArrayList categories;
	/**
	 * Raw long whose unit is set by whoever calls setUpdated.
	 */
	private long updated;

	public Feed() {
		this.categories = new ArrayList();
	}

	public String getId() {
		return this.itemId;
	}

	public void setId(String itemId) {
		this.itemId = itemId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSortId() {
		return this.sortId;
	}

	public void setSortId(String sortId) {
		this.sortId = sortId;
	}

	public ArrayList getCategories() {
		return this.categories;
	}

	public String getHtmlUrl() {
		return this.htmlUrl;
	}

	public void setHtmlUrl(String htmlUrl) {
		this.htmlUrl = htmlUrl;
	}

	public void setUpdated(long updated) {
		this.updated = updated;
	}
}

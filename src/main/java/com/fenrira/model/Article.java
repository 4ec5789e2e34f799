/*
 * Carries one feed item between parsing and display: text fields, the origin feed's id and title,
 * two timestamps, five state flags and lists of categories, annotations and enclosures. Each
 * accessor stores or returns its field directly, with no checks and no copying. Tagged and shared
 * can be set but no getter reads them back.
 */
package com.fenrira.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable item model. Flags start false and categories starts empty, but annotations and enclosures
 * start null, so readers of those two lists must check for null.
 */
public class Article {
	private String itemId;
	private String imageUrl;
	private String title;
	private String content;
	private String link;
	private long crawledAt;
	private String summary;
	private boolean read;
	private boolean starred;
	private boolean kept;
	private boolean tagged;
	private boolean shared;
	/**
	 * Raw list with no setter, so categories are filled by adding to the list that getCategories
	 * returns.
	 */
	private ArrayList categories;
	private String originTitle;
	private String originId;
	private long publishedAt;
	private List annotations;
	private List enclosures;

	public Article() {
		this.read = false;
		this.starred = false;
		this.kept = false;
		this.shared = false;
		this.tagged = false;
		this.categories = new ArrayList();
		this.annotations = null;
		this.enclosures = null;
	}

	public String getId() {
		return this.itemId;
	}

	/**
	 * The id is kept as given; nothing here checks it for null or empty.
	 */
	public void setId(String itemId) {
		this.itemId = itemId;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return this.link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getSummary() {
		return this.summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getImageUrl() {
		return this.imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * CrawledAt and publishedAt are raw longs; whoever parses the item sets their unit.
	 */
	public long getCrawledAt() {
		return this.crawledAt;
	}

	public void setCrawledAt(long crawledAt) {
		this.crawledAt = crawledAt;
	}

	/**
	 * Named getRead rather than isRead, unlike the other flag readers.
	 */
	public boolean getRead() {
		return this.read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isStarred() {
		return this.starred;
	}

	public void setStarred(boolean starred) {
		this.starred = starred;
	}

	public boolean isKept() {
		return this.kept;
	}

	public void setKept(boolean kept) {
		this.kept = kept;
	}

	/**
	 * Write-only flag: no method in this class reads tagged or shared.
	 */
	public void setTagged(boolean tagged) {
		this.tagged = tagged;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	/**
	 * Returns the live list, so changes made by a caller show up in this article.
	 */
	public ArrayList getCategories() {
		return this.categories;
	}

	public String getOriginId() {
		return this.originId;
	}

	public void setOriginId(String originId) {
		this.originId = originId;
	}

	public String getOriginTitle() {
		return this.originTitle;
	}

	public void setOriginTitle(String originTitle) {
		this.originTitle = originTitle;
	}

	public long getPublishedAt() {
		return this.publishedAt;
	}

	public void setPublishedAt(long publishedAt) {
		this.publishedAt = publishedAt;
	}

	/**
	 * Stores the reference as passed; passing null puts annotations back to its starting state.
	 */
	public void setAnnotations(List annotations) {
		this.annotations = annotations;
	}

	/**
	 * Same for enclosures: the caller's list is kept, and later changes to it show up here.
	 */
	public void setEnclosures(List enclosures) {
		this.enclosures = enclosures;
	}

	/**
	 * Null until setAnnotations is called with a list.
	 */
	public List getAnnotations() {
		return this.annotations;
	}

	public List getEnclosures() {
		return this.enclosures;
	}

}

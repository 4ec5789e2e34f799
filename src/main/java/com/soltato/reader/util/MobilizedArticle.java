/*
 * Filled by Mobilizer.mobilize; every field is public and starts null.
 */
package com.soltato.reader.util;

/**
 * A web page reduced to its article: the page URL, its title and the article's HTML.
 */
public class MobilizedArticle {

	public String url;

	public String title;

	public String content;
}

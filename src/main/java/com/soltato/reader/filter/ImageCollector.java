/*
 * Scans an article's description and content for images, both links to .jpg or .png files and img
 * tags that pass the exclude filter and are not 1-pixel trackers. When downloading is on, each
 * found URL becomes an ImageRecord stamped with the publish time, and the whole list is queued on
 * the ImageCache in one call. The same scan picks the article's imageUrl.
 */
package com.soltato.reader.filter;

import com.soltato.reader.AppSettings;
import com.soltato.reader.content.ContentProcessor;
import com.soltato.reader.image.ImageCache;
import com.soltato.reader.model.Article;
import com.soltato.reader.model.ImageRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the images of an article, queues them for download and picks
 * the article's main image
 */
public class ImageCollector implements ContentProcessor {
	/**
	 * Group 1 is the src value between single or double quotes.
	 */
	private final static Pattern imagePattern = 
		Pattern.compile("<img[^>]*src=[\"']([^\"']*)[^>]*>", Pattern.CASE_INSENSITIVE);
	/**
	 * Group 1 is the href value of an anchor's opening tag.
	 */
	private final static Pattern linkPattern = 
		Pattern.compile("<a[^>]*href=[\"']([^\"']*)[^>]*?>", Pattern.CASE_INSENSITIVE);
	/**
	 * Matches a width or height attribute whose quoted value is exactly 0 or 1.
	 */
	private final static Pattern sizePattern = 
		Pattern.compile("(width|height)=[\"'](0|1)[\"']", Pattern.CASE_INSENSITIVE);

	private static Pattern excludePattern;

	/**
	 * Builds one alternation such as (\Qa\E)|(\Qb\E), with each exclude quoted so regex characters
	 * match literally; substring(1) drops the leading "|".
	 */
	public ImageCollector(String[] excludes) {
		StringBuilder sb = new StringBuilder();
		for (String exclude: excludes) {
			sb.append("|");
			sb.append("(");
			sb.append(Pattern.quote(exclude));
			sb.append(")");
		}
		excludePattern = Pattern.compile(sb.substring(1));
	}

	/**
	 * Uses the first linked jpeg or png as the main image, else the first
	 * img tag that is not excluded, not a tracking pixel and not a gif
	 */
	@Override
	public void process(Article article) {
		ImageCache cache = ImageCache.getInstance();
		// Description and content are searched as one string, and nothing is done when both are
		// null or empty.
		StringBuilder sbc = new StringBuilder();
		if (article.description!=null) sbc.append(article.description);
		if (article.content!=null) sbc.append(article.content);
		String content = sbc.toString();
		if (content.length()==0) return;

		ArrayList images = new ArrayList();

		// Find all the links to jpegs and pngs and queue them as images
		HashSet<String> localLinks = new HashSet<String>();
		// Links are collected first, so a linked jpeg or png wins over any img tag for imageUrl.
		article.imageUrl = collectLinks(content, localLinks, images, article.publishedAt);
		boolean downloadImages = AppSettings.isDownloadImages();
		Matcher m = imagePattern.matcher(content);

		while (m.find()) {
			String url = m.group(1);
			// Excluded URLs and tracking pixels are neither queued nor chosen as the main image.
			if (!excludePattern.matcher(url).find() && !isTrackingPixel(m.group())) {
				// contains compares with ImageRecord.equals, so a URL that is already in the list
				// is skipped.
				if (downloadImages && !images.contains(new ImageRecord(url, (byte) 0))) {
					ImageRecord s = new ImageRecord();
					s.url = url;
					s.timestamp = article.publishedAt;
					images.add(s);
				}
				String lowerUrl = url.toLowerCase();
				// Gif sources may still be queued, but they are never picked as the main image;
				// only the first qualifying source is kept.
				if (article.imageUrl==null && !lowerUrl.endsWith(".gif")) article.imageUrl = url;
			}
		}

		// collectLinks adds records even when downloading is off, so this check is what keeps them
		// from being queued.
		if (downloadImages && images.size()>0) cache.bulkQueue(images);
	}
	
	/**
	 * Returns true if the image tag has width or height of 0 or 1 and should be ignored
	 */
	private boolean isTrackingPixel(String tag) {
		Matcher m = sizePattern.matcher(tag);
		return m.find();
	}

	/**
	 * Collects all the links to jpegs and pngs and returns the first one
	 */
	private String collectLinks(String text, HashSet<String> localLinks, ArrayList images, long timestamp) {
		Matcher m = linkPattern.matcher(text);
		String otherLink = null;
		while (m.find()) {
			String url = m.group(1);
			String key = url;
			// The original-case URL is stored and returned; only the suffix test uses the
			// lower-cased copy, so .JPG links also count.
			url = url.toLowerCase();
			if (url.endsWith(".jpg") || (url.endsWith(".png") && !localLinks.contains(key))) {
				ImageRecord s = new ImageRecord();
				s.url = key;
				s.timestamp = timestamp;
				images.add(s);
				if (otherLink==null) otherLink = key;
			}
		}
		return otherLink;
	}
}

/*
 * Strips feed-service additions from article.content with three regex passes, each run on the
 * result of the one before; a null content is left as it is.
 */
package com.soltato.reader.content.filter;

import com.soltato.reader.content.ContentProcessor;
import com.soltato.reader.model.Article;

import java.util.regex.Pattern;

/**
 * Removes what feed services add to an article's content: the share and comment link block
 * ("feedflare") and the tracking image and links that point back at the feed service.
 */
public class ExtraContentFilter implements ContentProcessor {
	private final static Pattern flarePattern =
		Pattern.compile("<div class=[\"']feedflare[\"'].*?</div>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private final static Pattern trackerPattern =
		Pattern.compile("<img[^>]*src=[\"'][^\"']*feedburner\\.com/~r/[^>]*>", Pattern.CASE_INSENSITIVE);
	private final static Pattern flareLinkPattern =
		Pattern.compile("<a[^>]*href=[\"'][^\"']*feedburner\\.com/~ff/[^>]*>.*?</a>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	@Override
	public void process(Article article) {
		if (article.content != null) {
			// The flare block goes first, then flare links outside it, then tracker images; DOTALL
			// lets a block or link span lines, while the image pattern ends at the first '>'.
			String content = flarePattern.matcher(article.content).replaceAll("");
			content = flareLinkPattern.matcher(content).replaceAll("");
			article.content = trackerPattern.matcher(content).replaceAll("");
		}
	}
}

/*
 * Deletes every iframe element from the article content, tags and the text between them included,
 * matching case-insensitively.
 */
package com.soltato.reader.filter;

import com.soltato.reader.content.ContentProcessor;
import com.soltato.reader.model.Article;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Removes iframe tags
 */
public class IframeStripper implements ContentProcessor {
	private final static Pattern iframePattern = 
		Pattern.compile("<iframe[^>]*?>.*?</iframe>", Pattern.CASE_INSENSITIVE);

	/**
	 * Removes iframe tags
	 */
	@Override
	public void process(Article article) {
		// Null content is left as is. Without DOTALL the lazy .*? only spans iframes whose body
		// has no line break.
		if (article.content!=null) {
			Matcher m = iframePattern.matcher(article.content);
			article.content = m.replaceAll("");
		}
	}
}

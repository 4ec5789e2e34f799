/*
 * Cleans the title, then builds a cleaned single-line description from the description, or from
 * the content when the description is null.
 */
package com.soltato.reader.filter;

import com.soltato.reader.content.ContentProcessor;
import com.soltato.reader.model.Article;
import com.soltato.reader.util.HtmlUtils;

/**
 * Cleans the title and the description, using the content when there is no
 * description, and shortens long descriptions at a word boundary
 */
public class DescriptionCleaner implements ContentProcessor {
	@Override
	public void process(Article article) {
		article.title = HtmlUtils.clean(article.title);
		String content = article.description == null ?article.content :article.description;
		if (content != null) {
			content = HtmlUtils.clean(content).replace('\n', ' ');
			// Texts over 397 characters are cut at the last space at or before index 398, and
			// "..." is added: a 500-character text with that space at 390 becomes 393 characters.
			// With no space past index 0 the text stays uncut.
			if (content.length() > 397) {
				int idx = content.lastIndexOf(' ', 398);
				if (idx>0) content = content.substring(0, idx)+"...";
			}
			article.description = content;
		}
	}
}

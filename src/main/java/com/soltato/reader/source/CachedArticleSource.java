package com.soltato.reader.source;

import com.soltato.reader.image.UrlResolver;
import com.soltato.reader.util.Mobilizer;
import com.soltato.reader.util.MobilizedArticle;

/**
 * Resolves a URL through Mobilizer and returns the resulting article HTML.
 */
public class CachedArticleSource implements UrlResolver {

	@Override
	public String mobilize(String url) {
		// Returns null both when nothing was produced and when mobilizing throws.
		try {
			MobilizedArticle article = Mobilizer.mobilize(url);
			return article != null ? article.content : null;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

}

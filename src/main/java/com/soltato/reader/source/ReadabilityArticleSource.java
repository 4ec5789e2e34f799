/*
 * Fetches an article's mobile view from the Readability service, keeps the content section and
 * appends a credit link; any failure returns null.
 */
package com.soltato.reader.source;

import com.soltato.reader.image.UrlResolver;
import com.soltato.reader.util.StreamUtils;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReadabilityArticleSource implements UrlResolver {
	/**
	 * Greedy .*, so the capture runs to the last end marker in the page.
	 */
	private static final Pattern contentPattern =
		Pattern.compile("(?is)(<section id=\"rdb-article-content\".*?>.*)<!-- End #rdb-article-content -->",
	            Pattern.CASE_INSENSITIVE);

	public ReadabilityArticleSource() {
		super();
	}

	@Override
	public String mobilize(String url) {
		
		try {
			url = com.soltato.reader.AppSettings.serverUrl("http://www.readability.com/m?url=")
					+ URLEncoder.encode(url, "UTF-8");

			url = StreamUtils.downloadString(url, "UTF-8");
			
			if (url != null) {
				Matcher m = contentPattern.matcher(url);
				
				// Without a match the whole page is returned, with no credit link.
				if (m.find()) {
					url = m.group(1) 
							+ "<p><a href=\"http://www.readability.com/mobile/learn_more\"><i>Powered by</i> Readability</a></p>";
				}
			}
		} catch (Throwable throwable) {
			url = null;
		}
		
		return url;
	}
}

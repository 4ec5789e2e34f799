/*
 * Downloads the Instapaper mobile view of an article and returns the story markup from it, or null
 * if the download gives nothing.
 */
package com.soltato.reader.source;

import com.soltato.reader.image.UrlResolver;
import com.soltato.reader.util.StreamUtils;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstapaperArticleSource implements UrlResolver {

	/**
	 * Lazy, so the capture stops at the first footer div, which it leaves out.
	 */
	private final static Pattern storyPattern = Pattern.compile(
			"(?is)(<div id=\"story\">.*?)<div id=\"footer\">", Pattern.CASE_INSENSITIVE);

	@Override
	public String mobilize(String url) {

		url = com.soltato.reader.AppSettings.serverUrl("http://www.instapaper.com/m?u=")
				+ URLEncoder.encode(url);

		url = StreamUtils.downloadString(url, "UTF-8");

		if (url != null) {

			Matcher m = storyPattern.matcher(url);

			// Without a match the whole downloaded page is returned.
			if (m.find()) {
				url = m.group(1);
			}
		} else {
			url = null;
		}

		return url;
	}
}

/*
 * Fetches a page and keeps its title and its richest content block. A non-200 status or a missing
 * body becomes an IOException. Otherwise the body is read fully into memory, decoded, and parsed
 * with the page URL as base. Boilerplate elements are removed before findContent scores the
 * candidates, so their text never counts.
 */
package com.soltato.reader.util;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a web page into a readable article: downloads it, finds the element that holds the most
 * paragraph text and keeps only that, with its links and images made absolute.
 */
public class Mobilizer {

	public static MobilizedArticle mobilize(String url) throws IOException {
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
		HttpEntity entity = response.getEntity();
		if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
			throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " for " + url);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = entity.getContent();
		try {
			StreamUtils.copyStream(in, out);
		} finally {
			in.close();
		}
		byte[] data = out.toByteArray();
		String charset = CharsetDetector.readCharset(new ByteArrayInputStream(data));
		String html;
		try {
			// Any failure with the detected name, such as an unknown charset, falls back to UTF-8.
			html = new String(data, charset.trim());
		} catch (Exception e) {
			html = new String(data, "UTF-8");
		}

		Document doc = Jsoup.parse(html, url);
		doc.select("script, style, noscript, nav, header, footer, aside, form").remove();

		MobilizedArticle article = new MobilizedArticle();
		article.url = url;
		article.title = doc.title();
		article.content = findContent(doc).outerHtml();
		return article;
	}

	/**
	 * The element whose own paragraphs hold the most text; the body when no paragraph has any.
	 */
	private static Element findContent(Document doc) {
		Element best = doc.body();
		int bestScore = 0;
		for (Element candidate : doc.select("article, main, section, div, td")) {
			int score = 0;
			for (Element child : candidate.children()) {
				// Only direct children count: a div with p children of 120 and 80 characters
				// scores 200, while its parent div gains nothing from them.
				if ("p".equals(child.tagName()) || "pre".equals(child.tagName())
						|| "blockquote".equals(child.tagName())) {
					score += child.text().length();
				}
			}
			// The test is strictly greater, so on a tie the earlier candidate in document order is
			// kept, and a zero score never replaces the body.
			if (score > bestScore) {
				bestScore = score;
				best = candidate;
			}
		}
		for (Element link : best.select("a[href]")) {
			// absUrl resolves against the page URL given to Jsoup.parse.
			link.attr("href", link.absUrl("href"));
		}
		for (Element img : best.select("img[src]")) {
			img.attr("src", img.absUrl("src"));
		}
		return best;
	}
}

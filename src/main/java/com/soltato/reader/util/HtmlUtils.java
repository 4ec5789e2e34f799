/*
 * Converts HTML to text with jsoup. The body is parsed and walked by HtmlTextExtractor, and the
 * collected text is then tidied. The other text methods are aliases of toPlainText, and only clean
 * keeps line breaks.
 */
package com.soltato.reader.util;

import android.text.Html;
import android.text.TextUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;
import org.jsoup.select.NodeTraversor;

/**
 * HTML utilities. Null in gives null out, except where noted.
 */
public class HtmlUtils {

	/**
	 * Plain text of the HTML on one line: tags dropped, entities decoded, whitespace collapsed.
	 */
	public static String toPlainText(String html) {
		return toPlainText(html, false);
	}

	/**
	 * Plain text of the HTML. With keepLineBreaks, paragraphs, breaks and list items start new
	 * lines; otherwise all whitespace runs become one space.
	 */
	public static String toPlainText(String html, boolean keepLineBreaks) {
		if (html == null) {
			return null;
		}
		Document doc = Jsoup.parse(html);
		HtmlTextExtractor extractor = new HtmlTextExtractor();
		NodeTraversor.traverse(extractor, doc.body());
		String text = extractor.toString();
		if (!keepLineBreaks) {
			// Every whitespace run, line breaks included, becomes one space, so "a\n\n  b" gives
			// "a b".
			text = text.replaceAll("\\s+", " ");
		}
		// trim runs in both modes, so leading and trailing blank lines are dropped even when line
		// breaks are kept.
		return text.trim();
	}

	public static String clean(String html) {
		return toPlainText(html, true);
	}

	public static String cleanText(String html) {
		return toPlainText(html);
	}

	public static String stripHtml(String html) {
		return toPlainText(html);
	}

	public static String stripTags(String html) {
		return toPlainText(html);
	}

	public static String htmlToText(String html) {
		return toPlainText(html);
	}

	public static String toDisplayText(String html) {
		return toPlainText(html);
	}

	/**
	 * Decodes HTML entities, for example "&amp;lt;" gives "&lt;".
	 */
	public static String decode(String s) {
		// The false flag decodes the text as ordinary content rather than as an attribute value.
		return s == null ? null : Parser.unescapeEntities(s, false);
	}

	/**
	 * The title escaped for use inside HTML; a null title gives "".
	 */
	public static String formatTitle(String title) {
		// htmlEncode escapes characters such as <, >, & and quotes.
		return title == null ? "" : TextUtils.htmlEncode(title);
	}

	/**
	 * Styled text of the HTML; a null string gives "".
	 */
	public static CharSequence fromHtml(String html) {
		return html == null ? "" : Html.fromHtml(html);
	}
}

/*
 * Replaces video embeds in article content with centered links that show a local video icon. Three
 * passes run in order. First, embed tags, with or without a wrapping object element, become links
 * to the embed's src. Then two YouTube iframe forms become watch links with the video thumbnail as
 * background. Each pass scans the string left by the previous pass.
 */
package com.soltato.reader.filter;

import com.soltato.reader.content.ContentProcessor;
import com.soltato.reader.model.Article;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites video embed tags
 */
public class VideoEmbedRewriter implements ContentProcessor {
	/**
	 * Group 1 is an optional opening object tag plus its content up to the embed, group 2 is the
	 * embed src, and group 3 is the optional tail up to the closing object, so the whole object is
	 * replaced.
	 */
	private final static Pattern embedPattern = 
		Pattern.compile("(<object[^>]*>(?:(?!</object>).)*?)?<embed[^>]*?src=[\"']([^\"']*)[^>]*?>[^<]*?</embed>([^<]*?</object>)?", 
		Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
	/**
	 * Group 3 is the video id plus any query; group 1 lets the YouTube URL be wrapped in a reader
	 * redirect prefix.
	 */
	private final static Pattern youtubeIframePattern = 
		Pattern.compile("<iframe[^>]*?src=[\"'](http://reader\\.googleusercontent\\.com/reader/embediframe\\?src=)?http://www\\.youtube\\.com/(embed|v)/([^\"']*)[^>]*?>[^<]*?</iframe>", 
		Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
	private final static Pattern youtubeV1Pattern = 
		Pattern.compile("<iframe[^>]*?src=[\"']http://(www\\.)?youtube.com/v/([^\"']*)[^>]*?>.*?</iframe>", 
		Pattern.CASE_INSENSITIVE|Pattern.DOTALL);

	/**
	 * Covert embed tags and youtube iframes into video image links
	 */
	@Override
	public void process(Article article) {
		if (article.content!=null) {
			String content = article.content;

			Matcher m = embedPattern.matcher(content);
			// The matcher walks the unchanged string it was created on, so replacing text in
			// content does not shift later matches; replace also swaps every identical copy of the
			// matched text.
			while (m.find()) {
				StringBuilder sb = new StringBuilder();
				sb.append("<div style=\"text-align:center\">");
				sb.append("<a href=\"").append(m.group(2)).append("\">");
				sb.append("<img src=\"file:///android_asset/video.png\" />");
				sb.append("</a></div>");
				content = content.replace(m.group(), sb.toString());
			}

			m = youtubeIframePattern.matcher(content);

			while (m.find()) {
				String id = m.group(3);
				if (id!=null) {
					// Only the part before '?' is kept, so "abc?rel=0" becomes "abc"; an id that
					// starts with '?' is left whole.
					int idx = id.indexOf('?');
					if (idx>0) id = id.substring(0, idx);
					String replacement = buildYoutubeLink(id);
					content = content.replace(m.group(), replacement);
				}
			}

			m = youtubeV1Pattern.matcher(content);

			while (m.find()) {
				String id = m.group(2);
				if (id!=null) {
					int idx = id.indexOf('?');
					if (idx>0) id = id.substring(0, idx);
					String replacement = buildYoutubeLink(id);
					content = content.replace(m.group(), replacement);
				}
			}

			article.content = content;
		}
	}

	private String buildYoutubeLink(String id) {
		StringBuilder sb = new StringBuilder();
		sb.append("<div style=\"text-align:center\">");
		sb.append("<a href=\"http://www.youtube.com/watch?v=").append(id).append("\">");
		sb.append("<img width=\"320px\" height=\"180px\" ");
		sb.append("style=\"background:url(http://img.youtube.com/vi/").append(id).append("/mqdefault.jpg)\" ");
		sb.append("src=\"file:///android_asset/video.png\" /></a></div>");
		return sb.toString();
	}
}

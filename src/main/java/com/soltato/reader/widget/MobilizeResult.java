/*
 * Pairs the mobilized article with the task that produced it, so the callback can discard stale
 * results.
 */
package com.soltato.reader.widget;

import com.soltato.reader.model.Article;

class MobilizeResult {
	public Article article;
	public MobilizeTask task;
}

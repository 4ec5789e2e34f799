/*
 * Implementations edit the given Article in place, since process returns nothing.
 */
package com.soltato.reader.content;

import com.soltato.reader.model.Article;

/**
 * One step of the processing an article's content goes through before it is stored.
 */
public interface ContentProcessor {

	void process(Article article);
}

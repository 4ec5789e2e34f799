/*
 * Callbacks that report an empty list, a loaded batch of a given size, or a selected article.
 */
package com.soltato.reader;

import com.soltato.reader.model.Article;

public interface ItemListener {
    void onEmpty();

    void onItemsLoaded(int count);

    void onItemSelected(Article article, int index);
}

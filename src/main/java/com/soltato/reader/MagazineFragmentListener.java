/*
 * Callbacks a magazine items fragment sends its host: loaded or changed items, new-item counts,
 * opened and marked articles, and an empty list.
 */
package com.soltato.reader;

import com.soltato.reader.model.Article;

import java.util.ArrayList;

public interface MagazineFragmentListener {
    void onItemsLoaded(ArrayList items);
    void onItemsChanged(ArrayList items, boolean next);
    void onNewItemsCount(int count);
    void onItemOpened(Article item, int position);
    void onItemMarked(Article item);
    void onEmpty();
}

/*
 * Callbacks an items list sends to its host for clicks, long presses, marking, count changes and
 * an empty list.
 */
package com.soltato.reader;

import com.soltato.reader.model.Article;

public interface ItemsListener {
    void onItemClick(Article item, int position);
    void onItemLongPress(Article item, int position);
    void onItemMarked(Article item, int position);
    void onItemCountChanged(int count, int type);
    void onEmpty();
}

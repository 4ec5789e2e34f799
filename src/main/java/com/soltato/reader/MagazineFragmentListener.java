package com.soltato.reader;

import com.soltato.reader.model.Article;

import java.util.ArrayList;

public interface MagazineFragmentListener {
    void onItemsLoaded(ArrayList items);
    void onItemsChanged(ArrayList items, boolean hidden);
    /**
     * count may be 0, since the refresh callback reports even an empty batch.
     */
    void onNewItemsCount(int count);
    void onItemUpdated(Article item, int position);
    void onItemRemoved(Article item);
    void onEmpty();
}

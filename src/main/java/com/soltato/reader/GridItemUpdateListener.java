package com.soltato.reader;

import com.soltato.reader.adapter.LoadMoreListener;
import com.soltato.reader.model.Article;

/**
 * Passes each article the adapter binds on to the fragment so it can update that item.
 */
class GridItemUpdateListener implements LoadMoreListener {
    final GridItemsFragment owner;

    GridItemUpdateListener(GridItemsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onItemBound(Article item) {
        owner.updateItem(item);
    }
}

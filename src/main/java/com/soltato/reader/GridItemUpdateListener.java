package com.soltato.reader;

import com.soltato.reader.adapter.LoadMoreListener;
import com.soltato.reader.model.Article;

/**
 * Passes the last row the adapter binds on to the fragment, which loads the page after it.
 */
class GridItemUpdateListener implements LoadMoreListener {
    final GridItemsFragment owner;

    GridItemUpdateListener(GridItemsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onItemBound(Article item) {
        owner.loadNextPage(item);
    }
}

/*
 * Connects the adapter's load-more callback to the grid fragment; nothing is filtered here, so
 * every bound item reaches loadNextPage.
 */
package com.soltato.reader;

import com.soltato.reader.adapter.LoadMoreListener;
import com.soltato.reader.model.Article;

/**
 * Passes the last row the adapter binds on to the fragment, which loads the page after it.
 */
class GridLoadMoreListener implements LoadMoreListener {
    final GridItemsFragment owner;

    GridLoadMoreListener(GridItemsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onItemBound(Article item) {
        owner.loadNextPage(item);
    }
}

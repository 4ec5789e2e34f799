package com.soltato.reader;

import com.soltato.reader.adapter.PositionListener;
import com.soltato.reader.model.Article;

/**
 * Passes the adapter's focus callback to the fragment's loadPage.
 */
class ItemsOpenListener implements PositionListener {
    final ItemsFragment fragment;

    ItemsOpenListener(ItemsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onItemFocused(Article article) {
        fragment.loadPage(article);
    }
}

package com.soltato.reader;

import com.soltato.reader.model.Article;
import com.soltato.reader.widget.ItemBindListener;

class MagazineItemBindListener implements ItemBindListener {
    final MagazineItemsFragment fragment;

    MagazineItemBindListener(MagazineItemsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Every bind of an item starts a page load for it.
     */
    @Override public void onItemBound(Article item) {
        fragment.startPageLoad(item);
    }
}

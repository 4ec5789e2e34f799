package com.soltato.reader;

import com.soltato.reader.model.Article;
import com.soltato.reader.widget.ItemRequestListener;

class MagazineItemRequestListener implements ItemRequestListener {
    final MagazineItemsFragment fragment;

    MagazineItemRequestListener(MagazineItemsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Every request starts a page load after the given item.
     */
    @Override public void onItemsRequested(Article item) {
        fragment.startPageLoad(item);
    }
}

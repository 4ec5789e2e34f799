package com.soltato.reader;

import com.soltato.reader.model.Article;
import com.soltato.reader.widget.ItemRequestListener;

class MagazineItemBindListener implements ItemRequestListener {
    final MagazineItemsFragment fragment;

    MagazineItemBindListener(MagazineItemsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Every request starts a page load after the given item.
     */
    @Override public void onItemsRequested(Article item) {
        fragment.startPageLoad(item);
    }
}

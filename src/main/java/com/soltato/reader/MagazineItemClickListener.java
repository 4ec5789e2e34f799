package com.soltato.reader;

import com.soltato.reader.model.Article;
import com.soltato.reader.widget.ItemRequestListener;

class MagazineItemClickListener implements ItemRequestListener {
    final MagazineItemsFragment fragment;

    MagazineItemClickListener(MagazineItemsFragment f) {
        fragment = f;
    }

    /**
     * Every request starts a page load after the given item.
     */
    @Override public void onItemsRequested(Article item) {
        fragment.startPageLoad(item);
    }
}

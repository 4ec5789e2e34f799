/*
 * On a click, fetches the full article by id from the current connection mode and hands both the
 * clicked item and that article to the fragment. An id with no stored article makes the click do
 * nothing.
 */
package com.soltato.reader;

import com.soltato.reader.model.Article;
import com.soltato.reader.widget.ItemClickListener;

class MagazineItemOpenListener implements ItemClickListener {
    final MagazineItemsFragment fragment;

    MagazineItemOpenListener(MagazineItemsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onItemClick(Article item, int position) {
        Article article = Application.getInstance().getConnectionMode().getItem(item.id);
        if (article != null) {
            // The clicked item is marked read before it opens.
            MagazineItemsFragment.markAsRead(fragment, item, article);
            fragment.onItemOpened(article, position);
        }
    }

}

/*
 * Routes the two action buttons on a magazine item to the fragment. Each button looks up its
 * action code from settings at click time, so a settings change applies on the next click.
 */
package com.soltato.reader;

import com.soltato.reader.model.Article;
import com.soltato.reader.widget.ItemActionClickListener;

class MagazineMarkListener implements ItemActionClickListener {
    final MagazineItemsFragment fragment;

    MagazineMarkListener(MagazineItemsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onPrimaryActionClick(Article item) {
        // A primary action click runs the configured primary action. onSecondaryActionClick uses the secondary action.
        int action = AppSettings.getPrimaryItemAction();
        fragment.onItemAction(item, action);
    }

    @Override public void onSecondaryActionClick(Article item) {
        int action = AppSettings.getSecondaryItemAction();
        fragment.onItemAction(item, action);
    }
}

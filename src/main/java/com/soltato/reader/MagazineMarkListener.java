package com.soltato.reader;

import com.soltato.reader.model.Article;
import com.soltato.reader.widget.ItemActionClickListener;

class MagazineMarkListener implements ItemActionClickListener {
    final MagazineItemsFragment fragment;

    MagazineMarkListener(MagazineItemsFragment f) {
        fragment = f;
    }

    @Override public void onPrimaryActionClick(Article item) {
        // Despite its name, position holds the configured primary action.
        // onSecondaryActionClick uses the secondary action.
        int position = AppSettings.getPrimaryItemAction();
        fragment.onItemAction(item, position);
    }

    @Override public void onSecondaryActionClick(Article item) {
        int position = AppSettings.getSecondaryItemAction();
        fragment.onItemAction(item, position);
    }
}

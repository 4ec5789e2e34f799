package com.soltato.reader;

import com.soltato.reader.model.Article;
import com.soltato.reader.widget.ItemSelectionListener;

class MagazineMarkListener implements ItemSelectionListener {
    final MagazineItemsFragment fragment;

    MagazineMarkListener(MagazineItemsFragment f) {
        fragment = f;
    }

    @Override public void onItemSelected(Article item) {
        // Despite its name, position holds the configured primary action. Deselecting uses the
        // secondary action.
        int position = AppSettings.getPrimaryItemAction();
        fragment.onItemAction(item, position);
    }

    @Override public void onItemDeselected(Article item) {
        int position = AppSettings.getSecondaryItemAction();
        fragment.onItemAction(item, position);
    }
}

package com.soltato.reader;

import com.soltato.reader.model.Article;
import com.soltato.reader.widget.ItemSelectionListener;

class MagazineMarkListener implements ItemSelectionListener {
    final MagazineItemsFragment fragment;

    MagazineMarkListener(MagazineItemsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onItemSelected(Article item) {
        // Selecting runs the configured primary action. Deselecting uses the secondary action.
        int action = AppSettings.getPrimaryItemAction();
        fragment.onItemAction(item, action);
    }

    @Override public void onItemDeselected(Article item) {
        int action = AppSettings.getSecondaryItemAction();
        fragment.onItemAction(item, action);
    }
}

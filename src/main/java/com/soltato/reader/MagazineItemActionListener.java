/*
 * Connects magazine list events to MagazineMainController. Opening an item shows it in the content
 * fragment, and loaded or swiped pages are marked read depending on AppSettings. A marked item
 * refreshes the content fragment. New-item counts and empty lists are ignored.
 */
package com.soltato.reader;

import com.soltato.reader.model.Article;

import java.util.ArrayList;

class MagazineItemActionListener implements MagazineFragmentListener {

    final MagazineMainController reader;

    MagazineItemActionListener(MagazineMainController reader) {
        this.reader = reader;
    }

    @Override
    public void onItemOpened(final Article item, final int position) {
        // An opened item is shown; in mode 1 reader mode starts first, with animation.
        if (reader.mode == 1) {
            reader.showReaderMode(true);
        }

        reader.contentFragment.showItem(item, position, reader.magazineItemsFragment);
    }

    @Override
    public void onNewItemsCount(final int newCount) {
    }

    @Override
    public void onItemsLoaded(ArrayList items) {
        // The loaded items are marked only while auto-marking of previous pages is on.
        if (AppSettings.isAutoMarkPreviousPageAsRead()) {
            reader.markPreviousPageAsRead(items);
        }
    }

    @Override
    public void onItemsChanged(ArrayList items, boolean next) {
        // For example, a forward swipe (next is true) with setting 2 marks nothing, while setting
        // 3 marks in either direction. Any other value never marks.
        final int onSwipe = AppSettings.getMarkPageAsReadOnSwipe();
        // 1: mark on next page, 2: mark on previous page, 3: mark on both
        if ((next && onSwipe == 1) ||
                (!next && onSwipe == 2) ||
                (onSwipe == 3)) {
            reader.markPageAsRead(items);
        }
    }

    @Override
    public void onItemMarked(final Article article) {
        reader.contentFragment.updateItem(article);
    }

    @Override
    public void onEmpty() {
    }
}

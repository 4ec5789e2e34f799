/*
 * Routes item-list events to PhoneDrawerController. A click in mode 1 enters reader mode with
 * animation before the content fragment shows the item. Count and mark changes go to the content
 * fragment, and an empty list in mode 2 returns to list mode.
 */
package com.soltato.reader;

import com.soltato.reader.model.Article;

class PhoneItemActionListener implements ItemsListener {

    final PhoneDrawerController reader;

    PhoneItemActionListener(PhoneDrawerController reader) {
        this.reader = reader;
    }

    @Override
    public void onItemClick(final Article article, final int position) {
        if (reader.mode == 1) {
            reader.showReaderMode(true);
        }

        reader.contentFragment.showItem(article, position, reader.itemsFragment);
    }

    @Override
    public void onItemLongPress(Article article, int position) {
        // A long press asks to confirm marking the unread items up to that position.
        reader.confirmMarkPrevious(position);
    }

    @Override
    public void onItemCountChanged(int count, int type) {
        reader.contentFragment.onItemCountChanged(count, type);
    }

    @Override
    public void onEmpty() {
        // An empty list in any mode other than 2 leaves everything as it is.
        if (reader.mode == 2) {
            reader.showListMode();
        }
    }

    @Override
    public void onItemMarked(Article article, int position) {
        reader.contentFragment.updateItem(article);
    }
}

/*
 * Forwards events from the magazine item list to the main screen controller. Opening an item
 * switches to article mode when in list mode and then shows the item. An empty list shows the
 * empty message. Loaded or swiped pages are marked read only when the matching setting allows it.
 * A marked item is refreshed in the article view.
 */
package com.soltato.reader;

import com.soltato.reader.model.Article;

import java.util.ArrayList;

class MagazineItemListener implements MagazineFragmentListener {

    final MainScreenController owner;

    MagazineItemListener(MainScreenController owner) {
        this.owner = owner;
    }

    @Override
    public void onItemOpened(Article article, int position) {
        if (owner.mode == 1) {
            // showContentMode sets mode to 2, so later opens while reading skip this switch.
            owner.showContentMode(true);
        }
        owner.contentFragment.showItem(article, position, owner.itemsFragment);
    }

    @Override
    public void onEmpty() {
        owner.itemsFragment.showEmptyMessage();
    }

    @Override
    public void onItemsLoaded(ArrayList items) {
        // Marks the page through markPreviousPageAsRead only when the auto-mark setting is on;
        // otherwise loading changes nothing.
        if (AppSettings.isAutoMarkPreviousPageAsRead()) {
            owner.markPreviousPageAsRead(items);
        }
    }

    @Override
    public void onItemsChanged(ArrayList items, boolean next) {
        // Swipe setting: 1 acts only on swipes to the next page, 2 only on the previous, 3 on
        // either, and any other value does nothing.
        int swipeMark = AppSettings.getMarkPageAsReadOnSwipe();
        if (next && swipeMark == 1) {
            owner.markPageAsRead(items);
        } else if (!next && swipeMark == 2) {
            owner.markPageAsRead(items);
        } else if (swipeMark == 3) {
            owner.markPageAsRead(items);
        }
    }

    @Override
    public void onNewItemsCount(int count) {

    }

    @Override
    public void onItemMarked(Article article) {
        owner.contentFragment.updateItem(article);
    }

}

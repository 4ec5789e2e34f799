/*
 * Passes events from the items list to MainController, which owns the mode, both fragments and the
 * activity, all reached through its fields.
 */
package com.soltato.reader;

import com.soltato.reader.model.Article;

class ItemListListener implements ItemsListener {

    final MainController owner;

    ItemListListener(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(Article article, int position) {
        // In list mode, the content pane is hidden before switching to detail mode; in detail
        // mode, the article simply replaces the one shown.
        if (owner.mode == ReaderConstants.MODE_LIST) {
            owner.activity.getFragmentManager()
                    .beginTransaction()
                    .hide(owner.contentFragment).commit();
            owner.enterDetailMode(true);
        }
        owner.contentFragment.showItem(article, position, owner.itemsFragment);
    }

    @Override
    public void onItemLongPress(Article article, int position) {
        // A long press asks whether to mark the articles above this position as read.
        owner.confirmMarkPreviousAsRead(position);
    }

    @Override
    public void onItemCountChanged(int count, int type) {
        owner.contentFragment.onItemCountChanged(count, type);
    }

    @Override
    public void onEmpty() {
        // An empty list leaves nothing to show, so detail mode is left.
        if (owner.mode == ReaderConstants.MODE_DETAIL) {
            owner.exitDetailMode();
        }
    }

    @Override
    public void onItemMarked(Article article, int position) {
        owner.contentFragment.updateItem(article);
    }

}

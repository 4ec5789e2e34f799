/*
 * Looks up the action codes configured in settings for an article's primary and secondary actions.
 * It hands the position and the chosen code to the items fragment's handleMenuAction, so the
 * user's preferences decide what each gesture does.
 */
package com.soltato.reader;

import com.soltato.reader.adapter.ArticleActionListener;

class PagedItemsListener implements ArticleActionListener {
    final ItemsFragment owner;

    PagedItemsListener(ItemsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onPrimaryAction(int position) {
        int action = AppSettings.getPrimaryItemAction();
        owner.handleMenuAction(position, action);
    }

    @Override
    public void onSecondaryAction(int position) {
        int action = AppSettings.getSecondaryItemAction();
        owner.handleMenuAction(position, action);
    }
}

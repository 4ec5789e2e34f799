/*
 * Handles a click in the mark-previous dialog. It reads the current tag, channel and loaded items
 * from the item list, and marks as read each unread article from the pressed position down to
 * index 0.
 */
package com.soltato.reader;

import android.content.DialogInterface;

import com.soltato.reader.model.Article;

import java.util.ArrayList;

final class MarkPreviousReadDialogListener implements DialogInterface.OnClickListener {
    final CardMainController panel;
    final int position;

    MarkPreviousReadDialogListener(CardMainController controller, int position) {
        super();
        this.panel = controller;
        this.position = position;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        // current tag and feed
        int tagId = panel.cardItemsFragment.getTagId();
        int feedId = panel.cardItemsFragment.getChannelId();

        // get list of items
        ArrayList items = panel.cardItemsFragment.getItems();

        // get unread items from 0 to selected index
        ArrayList unread = new ArrayList();
        // Walks backwards, so the list is built in reverse order: position 3 checks items 3, 2, 1,
        // 0. position must be a valid index into the current list.
        for (int i = position; i >= 0; i--) {
            Article article = (Article)items.get(i);
            if (!article.isRead()) {
                unread.add(article);
            }
        }

        panel.activity.markItemsAsRead(tagId, feedId, unread, false, true);
    }
}

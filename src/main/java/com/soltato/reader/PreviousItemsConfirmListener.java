/*
 * Dialog click handler for PhoneMainController that collects the unread items from the stored
 * position down to index 0. It marks them read through the activity, whichever button was pressed.
 */
package com.soltato.reader;

import android.content.DialogInterface;

import com.soltato.reader.model.Article;

import java.util.ArrayList;

class PreviousItemsConfirmListener implements DialogInterface.OnClickListener {

    final PhoneMainController controller;
    final int position;

    PreviousItemsConfirmListener(PhoneMainController controller, int position) {
        this.controller = controller;
        this.position = position;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final int tag = controller.itemsFragment.getTagId();
        final int channel = controller.itemsFragment.getChannelId();
        final ArrayList<Article> items = controller.itemsFragment.getItems();

        final ArrayList<Article> prevItems = new ArrayList<Article>();
        // For position 3 the loop visits 3, 2, 1 and 0, so prevItems holds the unread items in
        // reverse list order, and an empty list is still passed on. position must be less than
        // items.size(), or get throws.
        for (int i = position; i >= 0; i--) {
            final Article item = items.get(i);
            if (!item.isRead()) {
                prevItems.add(item);
            }
        }

        controller.activity.markItemsAsRead(tag, channel, prevItems, false, true);
    }
}

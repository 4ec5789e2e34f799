/*
 * Dialog click handler that collects every unread item from the stored position back to index 0 of
 * the drawer controller's items fragment. It marks them read through the activity and ignores
 * which button was pressed.
 */
package com.soltato.reader;

import android.content.DialogInterface;

import com.soltato.reader.model.Article;

import java.util.ArrayList;

class MarkPreviousReadListener implements DialogInterface.OnClickListener {

    final PhoneDrawerController reader;
    final int position;

    MarkPreviousReadListener(PhoneDrawerController reader, int position) {
        this.reader = reader;
        this.position = position;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final int tag = reader.itemsFragment.getTagId();
        final int channel = reader.itemsFragment.getChannelId();
        final ArrayList<Article> items = reader.itemsFragment.getItems();

        final ArrayList<Article> prevItems = new ArrayList<Article>();
        // The loop includes position itself. For position 2 it checks items 2, 1 and 0, so
        // prevItems is in reverse order. position must be below items.size(), or get throws.
        for (int i = position; i >= 0; i--) {
            final Article item = items.get(i);
            if (!item.isRead()) {
                prevItems.add(item);
            }
        }

        reader.activity.markItemsAsRead(tag, channel, prevItems, false, true);
    }
}

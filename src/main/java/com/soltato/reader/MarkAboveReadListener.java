/*
 * When the user confirms, marks as read every unread article from the pressed position up to the
 * top of the list, within the list's current tag and channel.
 */
package com.soltato.reader;

import android.content.DialogInterface;

import com.soltato.reader.model.Article;

import java.util.ArrayList;

class MarkAboveReadListener implements DialogInterface.OnClickListener {
	final MainController owner;
	final int position;
	MarkAboveReadListener(MainController owner, int position) {
		this.owner = owner;
		this.position = position;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		int tagId = owner.itemsFragment.getTagId();
		int channelId = owner.itemsFragment.getChannelId();
		ArrayList<Article> articleList = owner.itemsFragment.getItems();
		ArrayList<Article> articles = new ArrayList<>();
		// Walks back to index 0 inclusive. For position 3 it checks items 3, 2, 1 and 0, so the
		// pressed article counts too.
		for (int j = this.position; j >= 0; j--) {
			Article article = (Article) articleList.get(j);
			if (!article.isRead()) {
				articles.add(article);
			}
		}
		owner.activity.markItemsAsRead(tagId,
				channelId, articles, false, true);
	}
}

/*
 * Applies a finished MobilizeTask to its ItemView only if it is still the view's latest task.
 * Content extracted for the current item's own link is saved to the store and re-rendered. Content
 * for another link is shown with the back button visible, and null content falls back to loading
 * the link directly.
 */
package com.soltato.reader.widget;

import android.view.View;

import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.task.NoOpTaskCallback;

class MobilizeCallback extends NoOpTaskCallback {

	final ItemView owner;

	MobilizeCallback(ItemView owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(Object result) {
		MobilizeResult mr = (MobilizeResult) result;
		if (owner.mobilizeTask == mr.task) {
			if (mr.article.content != null) {
				if (owner.item.link.equals(mr.article.link)) {
					owner.item.content = mr.article.content;
					ReaderStore.updateItemContent(owner.item);
					owner.renderItem(owner.item);
				} else {
					owner.renderItem(mr.article);
					owner.backButton.setVisibility(View.VISIBLE);
				}
			} else {
				owner.webView.loadUrl(mr.article.link);
			}
		}
	}
}

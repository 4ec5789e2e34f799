package com.soltato.reader.widget;

import com.soltato.reader.model.Article;

/**
 * Interface implemented by objects interested in receiving callbacks
 * from an {@link ItemsMagazineView} when an item's primary or secondary action is clicked.
 */
public interface ItemActionClickListener {
	/**
	 * This callback is invoked when the primary action of an item of the magazine is clicked.
	 */
	void onPrimaryActionClick(Article item);

	/**
	 * This callback is invoked when the secondary action of an item of the magazine is clicked.
	 */
	void onSecondaryActionClick(Article item);
}

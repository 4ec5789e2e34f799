package com.soltato.reader.widget;

import com.soltato.reader.model.Article;

/**
 * Interface implemented by objects interested in receiving callbacks
 * from an {@link ItemsMagazineView} when an item needs to be selected or deselected.
 */
public interface ItemSelectionListener {
	/**
	 * This callback is invoked when an item of the magazine should be selected.
	 */
	void onItemSelected(Article item);

	/**
	 * This callback is invoked when an item of the magazine should be deselected.
	 */
	void onItemDeselected(Article item);
}

package com.soltato.reader.widget;

import com.soltato.reader.model.Article;

/**
 * Interface implemented by objects interested in receiving callbacks
 * from an {@link ItemsMagazineView} when an item is bound, i.e. displayed on screen.
 */
public interface ItemBindListener {
	/**
	 * This callback is invoked when an item is shown on screen.
	 *   
	 * @param item bound item
	 */
	void onItemBound(Article item);
}

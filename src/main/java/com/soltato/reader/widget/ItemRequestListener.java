package com.soltato.reader.widget;

import com.soltato.reader.model.Article;

/**
 * Interface implemented by objects interested in receiving callbacks
 * from an {@link ItemsMagazineView} when it needs the items that follow the loaded ones.
 */
public interface ItemRequestListener {
	/**
	 * This callback is invoked when the view reaches the end of its loaded items.
	 *   
	 * @param lastItem last loaded item
	 */
	void onItemsRequested(Article lastItem);
}

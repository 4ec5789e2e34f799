package com.soltato.reader.widget;

import com.soltato.reader.model.Article;

/**
 * Interface implemented by objects interested in receiving callbacks
 * from an {@link ItemsMagazineView} when an item is clicked.
 */
public interface ItemClickListener {
	/**
	 * This callback is invoked when an item is clicked. 
	 * 
	 * @param item item clicked
	 * @param position position of clicked item
	 */
	void onItemClick(Article item, int position);
}

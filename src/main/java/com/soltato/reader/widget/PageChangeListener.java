package com.soltato.reader.widget;

/**
 * Interface implemented by objects interested in receiving callbacks
 * from an {@link ItemsMagazineView} when its current page changes.
 */
public interface PageChangeListener {
	/**
	 * This callback is invoked when the page of this magazine is changed.
	 *   
	 * @param currentPage zero-based index of current page
	 */
	void onPageChanged(int currentPage);
}

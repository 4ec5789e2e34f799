package com.soltato.reader.widget;

/**
 * Interface implemented by objects interested in receiving callbacks
 * from an {@link ItemsMagazineView} when a page view is attached or detached from the view hierarchy.
 */
public interface PageStateListener {
	/**
	 * This callback is invoked when a page view is added or removed from the magazine hierarchy.
	 *   
	 * @param pageIndex index of page view
	 * @param attached true if the page view has been attached to the hierarchy, false if it has been detached
	 */
	void onPageStateChanged(int pageIndex, boolean attached);
}

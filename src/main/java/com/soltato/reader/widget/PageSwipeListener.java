package com.soltato.reader.widget;

/**
 * Interface implemented by objects interested in receiving callbacks
 * from an {@link ItemsMagazineView} when the user flings across the shown page.
 */
public interface PageSwipeListener {
	/**
	 * This callback is invoked when a fling faster than 500 px/s ends on the magazine.
	 *   
	 * @param pageIndex index of the page shown
	 * @param upward true for a fling up (or left, where the pages run vertically), false for one down (or right)
	 */
	void onPageSwiped(int pageIndex, boolean upward);
}

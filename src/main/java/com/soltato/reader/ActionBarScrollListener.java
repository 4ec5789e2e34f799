/*
 * Toggles the action bar of the fragment's activity from the list's vertical scroll offset,
 * comparing each new offset with the one kept in the fragment's headerOffset from the previous
 * callback.
 */
package com.soltato.reader;

import android.annotation.SuppressLint;
import android.widget.AbsListView;

class ActionBarScrollListener implements AbsListView.OnScrollListener {
	final CardItemsFragment fragment;
	
	ActionBarScrollListener(CardItemsFragment fragment) {
		this.fragment = fragment;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int scrollY = fragment.listView.computeVerticalScrollOffset();
		
		// hide the action bar while scrolling down, show it again when scrolling up
		if (scrollY > fragment.headerOffset) {
			fragment.getActivity().getActionBar().hide();
		} else if ((scrollY == 0 || scrollY < fragment.headerOffset)) {
			fragment.getActivity().getActionBar().show();
		}
		
		// Saved for the next callback; e.g. offsets 120 then 80 read as moving up and show the
		// bar, while an unchanged non-zero offset leaves it as it is.
		fragment.headerOffset = scrollY;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}

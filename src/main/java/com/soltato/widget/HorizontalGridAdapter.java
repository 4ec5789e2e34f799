/*
 * Turns a list adapter's items into pages for HorizontalGridView. Each page is a new GridLayout
 * that takes its shape and spacing from the grid's current fields and holds the slice of items for
 * that page index. The page view itself serves as the ViewPager key object, and destroying a page
 * removes that same view from the container.
 */
package com.soltato.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class HorizontalGridAdapter extends PagerAdapter {

	final HorizontalGridView grid;

	HorizontalGridAdapter(HorizontalGridView grid) {
		this.grid = grid;
	}

	@Override
	public int getItemPosition(Object object) {
		// Every live page is reported as gone, so a change of the list adapter rebuilds the pages
		// from its current items.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		return v == o;
	}

	@Override
	public int getCount() {
		return grid.pageCount;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridLayout gridLayout = new GridLayout(grid.getContext());
		gridLayout.setColumns(grid.columns);
		gridLayout.setRows(grid.rows);
		gridLayout.setVerticalSpacing(grid.verticalSpacing);
		gridLayout.setHorizontalSpacing(grid.horizontalSpacing);

		int itemsPerPage = grid.columns * grid.rows;
		int startItemIndex = position * itemsPerPage;
		// Clamps the last page: with 10 items and 2 x 2 pages, page 2 holds only items 8 and 9.
		int endItemIndex = Math.min(startItemIndex + itemsPerPage, grid.mAdapter.getCount());

		for (int i = startItemIndex; i < endItemIndex; ++i) {
			// Each view is built fresh, with no recycled view and no parent.
			View view = grid.mAdapter.getView(i, null, null);
			gridLayout.addView(view);
		}

		container.addView(gridLayout);
		return gridLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

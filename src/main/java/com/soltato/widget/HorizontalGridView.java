/*
 * A ViewPager that shows a ListAdapter's items as pages of rows by columns. setListAdapter moves
 * its single observer between adapters. Data changes then flow through that observer to
 * updatePageCount, which sets pageCount and notifies the internal pager adapter, which reads this
 * view's fields directly to build pages. Rows, columns and spacing set here take effect only when
 * pages are next counted or built.
 */
package com.soltato.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListAdapter;

public class HorizontalGridView extends ViewPager {

	ListAdapter mAdapter;

	int pageCount = 0;

	int columns = 1;

	int rows = 1;

	int verticalSpacing = 0;
	int horizontalSpacing = 0;

	/**
	 * Observer and pager adapter are created with the field initializers, so both exist before
	 * init installs the pager adapter.
	 */
	private DataSetObserver mDataSetObserver = new HorizontalGridObserver(this);

	private PagerAdapter pagerAdapter = new HorizontalGridAdapter(this);

	public HorizontalGridView(Context context) {
		super(context);
		init();
	}

	public HorizontalGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void setVerticalSpacing(int verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
	}

	public ListAdapter getListAdapter() {
		return mAdapter;
	}

	/**
	 * Moves the observer to the new adapter and recomputes pages at once. A null adapter leaves no
	 * pages.
	 */
	public void setListAdapter(ListAdapter adapter) {
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}

		mAdapter = adapter;

		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
			// Uses the same path as a real data change, so the page count and page rebuild logic
			// live in one place.
			mDataSetObserver.onChanged();
		} else {
			pageCount = 0;
			pagerAdapter.notifyDataSetChanged();
		}
	}

	private void init() {
		// The pager adapter is installed once at construction, and list adapters are swapped
		// behind it.
		setAdapter(pagerAdapter);
	}

	final void updatePageCount() {
		int numberOfItems = mAdapter.getCount();
		int itemsPerPage = rows * columns;
		// Ceiling division: 10 items at 4 per page give 2 + 1 = 3 pages, and 0 items give 0 pages.
		pageCount = numberOfItems / itemsPerPage + ((numberOfItems % itemsPerPage) > 0 ? 1 : 0);
		Log.d("DEBUG", "mNumberOfPages = " + pageCount);
		pagerAdapter.notifyDataSetChanged();
	}
}

/*
 * Lays out children in a fixed grid of columns by rows, filled row by row from the first child.
 * Each cell gets an equal share of the space left after padding and spacing, and spacing also sits
 * before the first and after the last cell. onMeasure forces every child to exactly the cell size.
 * onLayout then repeats the same cell math and places each child by its index, centered in its
 * cell when it is smaller.
 */
package com.soltato.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class GridLayout extends ViewGroup {

	private int columns = 1;
	private int rows = 1;
	private int verticalSpacing = 0;
	private int horizontalSpacing = 0;

	/**
	 * Instantiates a new grid layout.
	 */
	public GridLayout(Context context) {
		super(context);
	}

	/**
	 * Instantiates a new grid layout.
	 */
	public GridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Instantiates a new grid layout.
	 */
	public GridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public void setVerticalSpacing(int verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
	}

	public int getHorizontalSpacing() {
		return horizontalSpacing;
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Example: a width of 300 px, no padding, 3 columns and spacing 10 leave 300 - 4 * 10 =
		// 260, so each cell is 260 / 3 = 86 px by integer division.
		int width = MeasureSpec.getSize(widthMeasureSpec) - (getPaddingLeft() + getPaddingRight()) - ((columns + 1) * horizontalSpacing);
		int height = MeasureSpec.getSize(heightMeasureSpec) - (getPaddingTop() + getPaddingBottom()) - ((rows + 1) * verticalSpacing);
		int childWidth = width / columns;
		int childHeight = height / rows;
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);

		// measure the children
		int count = getChildCount();
		for (int i=0; i<count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = (right - left) - (getPaddingLeft() + getPaddingRight()) - ((columns + 1) * horizontalSpacing);
		int height = (bottom - top) - (getPaddingTop() + getPaddingBottom()) - ((rows + 1) * verticalSpacing);
		int childWidth = width / columns;
		int childHeight = height / rows;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);

			int childW = child.getMeasuredWidth();
			int childH = child.getMeasuredHeight();
			// A child that has not been measured yet (size 0) takes the full cell size.
			childW = childW == 0 ? childWidth : childW;
			childH = childH == 0 ? childHeight : childH;
			int wpadding = (childWidth - childW)/2;
			int hpadding = (childHeight - childH)/2;
			int col = i % columns;
			// Index i goes to row i / columns and column i % columns, so children past rows *
			// columns land in rows below the measured height.
			int row = i / columns;
			// With the example above, column 1 starts at 0 + 1 * 86 + 0 + 2 * 10 = 106.
			int childLeft = getPaddingLeft() + col * childWidth + wpadding + ((col + 1) * horizontalSpacing);
			int childTop = getPaddingTop() + row * childHeight + hpadding + ((row + 1) * verticalSpacing);

			child.layout(childLeft, childTop, childLeft + childW, childTop + childH);
		}
	}
}

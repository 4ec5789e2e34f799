/*
 * Per-page record whose layout keeps the layout tree that PageScrollShifter saves before recycling
 * the page's view.
 */
package com.soltato.reader.widget;

class PageInfo {
	public int index;
	public int count;
	public LayoutNode layout = null;
}

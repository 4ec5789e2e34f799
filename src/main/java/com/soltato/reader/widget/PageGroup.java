/*
 * Plain data holder for a start index, an orientation, and untyped lists of items and pages.
 */
package com.soltato.reader.widget;

import java.util.ArrayList;

class PageGroup {
	public int startIndex;
	public int orientation;

	public ArrayList items;
	public ArrayList pages;
}

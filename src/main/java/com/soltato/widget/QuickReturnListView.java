/*
 * A ListView that differs only in access: computeVerticalScrollOffset, protected in View, becomes
 * public while still returning ListView's own value, and nothing about layout or drawing changes.
 */
package com.soltato.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView of the card screen. It makes the list's scroll offset public so the action bar can
 * hide while the list scrolls down and show again when it scrolls up.
 */
public class QuickReturnListView extends ListView {

	public QuickReturnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int computeVerticalScrollOffset() {
		return super.computeVerticalScrollOffset();
	}
}

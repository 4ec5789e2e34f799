/*
 * A ViewPager whose touch interception treats an IllegalArgumentException from the base handling
 * as not intercepted: it prints the stack trace and returns false.
 */
package com.soltato.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SafeViewPager extends ViewPager {

	public SafeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SafeViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return false;
	}
}

/*
 * Groups a list row's Note with that row's title and subtitle text views.
 */
package com.soltato.reader;

import android.widget.TextView;

import com.soltato.reader.model.Note;

class ItemViewHolder {
	Note item;
	TextView titleView;
	TextView subtitleView;
}

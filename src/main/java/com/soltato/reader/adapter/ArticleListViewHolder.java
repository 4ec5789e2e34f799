/*
 * Besides the row's icon, text and image views, it keeps the bound position and the row's
 * ItemTouchListener.
 */
package com.soltato.reader.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Cached views of one row, stored as its tag. Mode records which layout built it.
 */
class ArticleListViewHolder {
	ImageView primaryActionIcon;
	TextView titleView;
	TextView descriptionView;
	TextView dateView;
	TextView channelView;
	int mode;
	int position;
    ImageView secondaryActionIcon;
    ImageView imageView;
    ItemTouchListener touchHandler;
}

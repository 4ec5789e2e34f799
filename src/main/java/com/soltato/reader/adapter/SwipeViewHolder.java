/*
 * Caches a card row's child views, its swipe state and the position last bound, kept in the row's
 * tag.
 */
package com.soltato.reader.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class SwipeViewHolder
{
    int position;

    ItemTouchListener swipeState;
    ImageView primaryActionView;
    ImageView secondaryActionView;
    ImageView imageView;
    TextView titleView;
    TextView channelView;
    TextView summaryView;
    TextView dateView;
}

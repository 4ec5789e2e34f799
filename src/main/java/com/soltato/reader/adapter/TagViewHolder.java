/*
 * Caches the views of a group or child row in ExpandableFeedAdapter, plus the group position last
 * bound.
 */
package com.soltato.reader.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.soltato.reader.widget.IndicatorImageView;

class TagViewHolder
{
    int position;
    IndicatorImageView indicatorView;
    ImageView iconView;
    TextView titleView;
    TextView unreadCountView;
}

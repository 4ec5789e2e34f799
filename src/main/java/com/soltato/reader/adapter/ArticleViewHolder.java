/*
 * Holds an article row's child views and the position last bound to it; the grid adapter's click
 * handlers read it back from view tags.
 */
package com.soltato.reader.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.soltato.reader.widget.ClipTextView;

class ArticleViewHolder
{
    int position;
    ImageView primaryActionView;
    ImageView secondaryActionView;
    ImageView imageView;
    TextView titleView;
    TextView channelView;
    ClipTextView descriptionView;
    TextView dateView;
}

package com.soltato.reader.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltato.reader.model.TreeNode;
import com.soltato.reader.widget.IndicatorImageView;

/**
 * Shared by group and child rows. Child rows leave groupIndicator and the button fields null.
 */
class SubscriptionViewHolder {
    long packedPosition;

    ImageView iconView;
    View dropIndicator;
    TextView titleView;

    ImageButton settingsButton;
    ImageButton deleteButton;
    ImageButton renameButton;

    TreeNode node;

    IndicatorImageView groupIndicator;
}

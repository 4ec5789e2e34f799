package com.soltato.reader.adapter;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Toggles the tapped row's group. The view tag must be a SubscriptionViewHolder whose packedPosition was set
 * by getGroupView.
 */
class GroupToggleListener implements View.OnClickListener {
    final SubscriptionAdapter adapter;

    GroupToggleListener(SubscriptionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        SubscriptionViewHolder holder = (SubscriptionViewHolder) view.getTag();
        int groupPos = ExpandableListView.getPackedPositionGroup(holder.packedPosition);
        if (adapter.listView.isGroupExpanded(groupPos)) {
            adapter.listView.collapseGroup(groupPos);
        } else {
            adapter.listView.expandGroup(groupPos);
        }
    }
}

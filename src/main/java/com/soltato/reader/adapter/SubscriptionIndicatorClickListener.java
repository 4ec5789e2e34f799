package com.soltato.reader.adapter;

import android.view.View;

import com.soltato.reader.widget.IndicatorImageView;

/**
 * Expands or collapses a group from its indicator while keeping the checked row checked.
 */
class SubscriptionIndicatorClickListener implements View.OnClickListener {
    final SubscriptionAdapter adapter;

    SubscriptionIndicatorClickListener(SubscriptionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        IndicatorImageView indicator = (IndicatorImageView) v;
        int groupPosition = (Integer) v.getTag();
        boolean expand = !indicator.isExpanded();
        indicator.setExpanded(expand);
        
        // The checked row is saved as a packed position before the change, because flat positions
        // shift when a group opens or closes. pos is below 0 when nothing is checked.
        int pos = adapter.listView.getCheckedItemPosition();
        long checkedPackedPosition = adapter.listView.getExpandableListPosition(pos);

        if (expand) {
            adapter.listView.expandGroup(groupPosition);
        } else {
            adapter.listView.collapseGroup(groupPosition);
        }
        // keep the checked item checked after the flat positions changed
        if (pos >= 0) {
            try {
                int position = adapter.listView.getFlatListPosition(checkedPackedPosition);
                adapter.listView.setItemChecked(position, true);
            } catch (Throwable t) {
            }
        }
    }
}

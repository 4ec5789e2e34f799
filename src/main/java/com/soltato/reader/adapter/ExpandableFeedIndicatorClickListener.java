package com.soltato.reader.adapter;

import android.view.View;

import com.soltato.reader.widget.IndicatorImageView;

/**
 * Toggles a group from its indicator and keeps the checked item checked afterwards.
 */
class ExpandableFeedIndicatorClickListener implements View.OnClickListener
{
    final ExpandableFeedAdapter adapter;

    ExpandableFeedIndicatorClickListener( ExpandableFeedAdapter owner )
    {
        adapter = owner;
    }

    @Override
    public void onClick( View view )
    {
        int position;
        int checkedPosition;
        boolean expanded;
        long selPos;
        IndicatorImageView indicator;

        indicator = (IndicatorImageView) view;

        // The tag is the group index set in getGroupView.
        position = (Integer) view.getTag();
        expanded = ! indicator.isExpanded();

        indicator.setExpanded( expanded );

        // The checked row is saved as a packed position before expanding or collapsing, because
        // flat positions shift afterwards.
        checkedPosition = adapter.listView.getCheckedItemPosition();
        selPos = adapter.listView.getExpandableListPosition( checkedPosition );

        if ( expanded )
        {
            adapter.listView.expandGroup( position );
        }
        else
        {
            adapter.listView.collapseGroup( position );
        }

        // Negative means nothing was checked. Any failure while restoring the check is ignored.
        if ( checkedPosition >= 0 )
        {
            try
            {
                position = adapter.listView.getFlatListPosition( selPos );
                adapter.listView.setItemChecked( position, true );
            }
            catch ( Throwable e )
            {
                // Ignore
            }
        }
    }
}

/*
 * Forwards a long press on a group row to the list view's item long-click listener, turning the
 * group position stored in the row's holder into a flat list position first.
 */
package com.soltato.reader.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

class GroupLongClickListener implements View.OnLongClickListener
{
    final ExpandableFeedAdapter adapter;

    GroupLongClickListener( ExpandableFeedAdapter owner )
    {
        adapter = owner;
    }

    @Override
    public boolean onLongClick( View view )
    {
        int pos, flatPos;
        TagViewHolder holder;
        AdapterView.OnItemLongClickListener outerListener;

        outerListener = adapter.listView.getOnItemLongClickListener();

        if ( outerListener != null )
        {
            holder = (TagViewHolder) view.getTag();
            pos = holder.position;
            // Counts over all visible rows, e.g. with group 0 expanded to three children and no
            // headers, group 1 is flat position 4.
            flatPos = adapter.listView.getFlatListPosition( ExpandableListView.getPackedPositionForGroup( pos ) );

            outerListener.onItemLongClick( adapter.listView, view, flatPos, adapter.getGroupId( pos ) );
        }

        // Always returns true and so consumes the press even when no listener is set, meaning no
        // click follows it.
        return true;
    }
}

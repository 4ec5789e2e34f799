/*
 * Forwards a tap on a group row to the adapter's groupClickListener, with the group position that
 * getGroupView stored in the row's TagViewHolder and the matching group id; with no listener set
 * the tap does nothing.
 */
package com.soltato.reader.adapter;

import android.view.View;

class GroupClickListener implements View.OnClickListener
{
    final ExpandableFeedAdapter adapter;

    GroupClickListener( ExpandableFeedAdapter owner )
    {
        adapter = owner;
    }

    @Override
    public void onClick( View view )
    {
        int pos;
        TagViewHolder holder;

        if ( adapter.groupClickListener != null )
        {
            // The clicked view is the group row itself, whose tag is the holder set in
            // getGroupView.
            holder = (TagViewHolder) view.getTag();
            pos = holder.position;

            adapter.groupClickListener.onGroupClick( adapter.listView,
                                                     view,
                                                     pos,
                                                     adapter.getGroupId( pos ) );
        }
    }
}

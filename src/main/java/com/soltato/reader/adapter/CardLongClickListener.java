package com.soltato.reader.adapter;

import android.view.View;

import com.soltato.reader.widget.SwipeDetector;
import com.soltato.reader.widget.SwipeDirection;

/**
 * Handles a long press on a row. During a swipe it reports the action for the swipe direction
 * instead of an item long click.
 */
class CardLongClickListener implements View.OnLongClickListener
{
    final CardArticleAdapter adapter;

    CardLongClickListener( CardArticleAdapter owner )
    {
        adapter = owner;
    }

    @Override
    public boolean onLongClick( View view )
    {
        SwipeViewHolder holder;
        SwipeDetector detector;

        holder = (SwipeViewHolder) view.getTag();
        detector = holder.swipeState;

        // A long click during a swipe triggers the action for the swipe direction
        if ( detector.isSwiping() )
        {
            SwipeDirection dir = detector.getDirection();

            // A left-to-right swipe gives the secondary action and right-to-left the primary. Any
            // other direction does nothing.
            if ( dir == SwipeDirection.LR )
            {
                if ( adapter.stateListener != null )
                {
                    adapter.stateListener.onSecondaryAction( holder.position );
                }
            }
            else if ( dir == SwipeDirection.RL )
            {
                if ( adapter.stateListener != null )
                {
                    adapter.stateListener.onPrimaryAction( holder.position );
                }
            }
        }
        else if ( adapter.itemLongClickListener != null )
        {
            adapter.itemLongClickListener.onItemLongClick( null, null, holder.position, 0 );
        }

        // The press is always consumed, whether or not anything was reported.
        return true;
    }
}

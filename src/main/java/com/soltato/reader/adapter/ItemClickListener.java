/*
 * Handles taps on card article rows. If the row's swipe detector reports a swipe in progress, the
 * tap runs the action for that direction. Otherwise it becomes an ordinary item click carrying the
 * holder's position.
 */
package com.soltato.reader.adapter;

import android.view.View;

import com.soltato.reader.widget.SwipeDetector;
import com.soltato.reader.widget.SwipeDirection;

class ItemClickListener implements View.OnClickListener
{
    final CardArticleAdapter adapter;

    ItemClickListener( CardArticleAdapter owner )
    {
        adapter = owner;
    }

    @Override
    public void onClick( View view )
    {
        SwipeViewHolder holder;
        SwipeDetector detector;

        holder = (SwipeViewHolder) view.getTag();
        detector = holder.swipeState;

        // A click during a swipe triggers the action for the swipe direction
        if ( detector.isSwiping() )
        {
            SwipeDirection dir = detector.getDirection();

            // Left-to-right maps to the secondary action and right-to-left to the primary; any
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
        else if ( adapter.itemClickListener != null )
        {
            // Parent and view are passed as null and the id as 0, so receivers can rely only on
            // the position.
            adapter.itemClickListener.onItemClick( null, null, holder.position, 0 );
        }
    }
}

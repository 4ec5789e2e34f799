package com.soltato.reader.adapter;

import android.view.View;

/**
 * Reports a secondary action click by row position. The clicked view's tag must be its
 * SwipeViewHolder, and nothing happens without a state listener.
 */
class CardSecondaryActionClickListener implements View.OnClickListener
{
    final CardArticleAdapter adapter;

    CardSecondaryActionClickListener( CardArticleAdapter owner )
    {
        adapter = owner;
    }

    @Override
    public void onClick( View view )
    {
        SwipeViewHolder holder;

        if ( adapter.stateListener != null )
        {
            holder = (SwipeViewHolder) view.getTag();
            adapter.stateListener.onSecondaryAction( holder.position );
        }
    }
}

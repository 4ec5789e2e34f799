package com.soltato.reader.adapter;

import android.view.View;

/**
 * Reports a primary action click by row position. The clicked view's tag must be its
 * SwipeViewHolder, and nothing happens without a state listener.
 */
class CardPrimaryActionClickListener implements View.OnClickListener
{
    final CardArticleAdapter adapter;

    CardPrimaryActionClickListener( CardArticleAdapter owner )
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
            adapter.stateListener.onPrimaryAction( holder.position );
        }
    }
}

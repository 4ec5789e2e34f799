/*
 * Click handler for a grid article's secondary action icon: reads the position from the
 * ArticleViewHolder tagged on the clicked view and calls onSecondaryAction, doing nothing without
 * a listener.
 */
package com.soltato.reader.adapter;

import android.view.View;

class SecondaryActionListener implements View.OnClickListener
{
    final GridArticleAdapter adapter;

    SecondaryActionListener( GridArticleAdapter owner )
    {
        adapter = owner;
    }

    @Override
    public void onClick( View view )
    {
        ArticleViewHolder holder;

        if ( adapter.actionListener != null )
        {
            holder = (ArticleViewHolder) view.getTag();
            adapter.actionListener.onSecondaryAction( holder.position );
        }
    }
}

/*
 * Click handler for a grid article's primary action icon: reads the position from the
 * ArticleViewHolder tagged on the clicked view and calls onPrimaryAction, doing nothing without a
 * listener.
 */
package com.soltato.reader.adapter;

import android.view.View;

class PrimaryActionListener implements View.OnClickListener
{
    final GridArticleAdapter adapter;

    PrimaryActionListener( GridArticleAdapter owner )
    {
        adapter = owner;
    }

    @Override
    public void onClick( View view )
    {
        ArticleViewHolder holder;

        if ( adapter.actionListener != null )
        {
            // The clicked view is the action icon, so the icon itself must carry the row's holder
            // as its tag.
            holder = (ArticleViewHolder) view.getTag();
            adapter.actionListener.onPrimaryAction( holder.position );
        }
    }
}

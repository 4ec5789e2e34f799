/*
 * Passes a tap on a grid article item to the adapter's itemClickListener, with the position from
 * its ArticleViewHolder and with null parent and view and an id of 0.
 */
package com.soltato.reader.adapter;

import android.view.View;

class ItemClickForwarder implements View.OnClickListener
{
    final GridArticleAdapter adapter;

    ItemClickForwarder( GridArticleAdapter owner )
    {
        adapter = owner;
    }

    @Override
    public void onClick( View view )
    {
        ArticleViewHolder holder;

        holder = (ArticleViewHolder) view.getTag();

        if ( adapter.itemClickListener != null )
        {
            adapter.itemClickListener.onItemClick( null, null, holder.position, 0 );
        }
    }
}

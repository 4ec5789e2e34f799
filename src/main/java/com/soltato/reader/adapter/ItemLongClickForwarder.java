/*
 * Passes a long press on a grid article item to the adapter's itemLongClickListener with the
 * holder's position, and always returns true so the press is consumed.
 */
package com.soltato.reader.adapter;

import android.view.View;

class ItemLongClickForwarder implements View.OnLongClickListener
{
    final GridArticleAdapter adapter;

    ItemLongClickForwarder( GridArticleAdapter owner )
    {
        adapter = owner;
    }

    @Override
    public boolean onLongClick( View view )
    {
        ArticleViewHolder holder;

        holder = (ArticleViewHolder) view.getTag();

        if ( adapter.itemLongClickListener != null )
        {
            adapter.itemLongClickListener.onItemLongClick( null, null, holder.position, 0 );
        }

        return true;
    }
}

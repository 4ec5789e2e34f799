package com.soltato.reader.adapter;

import android.view.View;

/**
 * The icon's tag is the row's holder, so the reported position is the one last bound.
 */
class RowSecondaryActionClickListener implements View.OnClickListener {
    final ArticleListAdapter adapter;

    RowSecondaryActionClickListener(ArticleListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
            if (adapter.actionListener != null) {
                ArticleListViewHolder holder = (ArticleListViewHolder)v.getTag();
                adapter.actionListener.onSecondaryAction(holder.position);
            }
    }
}

package com.soltato.reader.adapter;

import android.view.View;

/**
 * The icon's tag is the row's holder, so the reported position is the one last bound.
 */
class RowPrimaryActionClickListener implements View.OnClickListener {
    final ArticleListAdapter adapter;

    RowPrimaryActionClickListener(ArticleListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
            if (adapter.actionListener != null) {
                ArticleListViewHolder holder = (ArticleListViewHolder)v.getTag();
                adapter.actionListener.onPrimaryAction(holder.position);
            }
    }
}

/*
 * Handles a long press the same way as a click: a swipe that is in progress runs the secondary
 * action for left-to-right or the primary action for right-to-left at the holder's position, and a
 * plain long press goes to the item long-click listener.
 */
package com.soltato.reader.adapter;

import android.view.View;

import com.soltato.reader.widget.SwipeDetector;
import com.soltato.reader.widget.SwipeDirection;

class RowLongClickListener implements View.OnLongClickListener {
    final ArticleListAdapter adapter;

    RowLongClickListener(ArticleListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        ArticleListViewHolder holder = (ArticleListViewHolder)v.getTag();
        SwipeDetector detector = holder.touchHandler;
        if (detector.isSwiping()) {
            SwipeDirection direction = detector.getDirection();
            if (direction == SwipeDirection.LR) {
                if (adapter.actionListener != null) {
                    adapter.actionListener.onSecondaryAction(holder.position);
                }
            }
            else if (direction == SwipeDirection.RL && adapter.actionListener != null) {
                adapter.actionListener.onPrimaryAction(holder.position);
            }
        }
        else if (adapter.itemLongClickListener != null) {
            adapter.itemLongClickListener.onItemLongClick(null, null, holder.position, 0);
        }
        // Always returns true, so the long press is consumed and no click follows it.
        return true;
    }
}

/*
 * Turns a row click into an action: when the row's touch handler reports a swipe, left-to-right
 * runs the secondary action and right-to-left the primary, each for the holder's position; a plain
 * click goes to the item click listener.
 */
package com.soltato.reader.adapter;

import android.view.View;

import com.soltato.reader.widget.SwipeDetector;
import com.soltato.reader.widget.SwipeDirection;

class RowClickListener implements View.OnClickListener {
    final ArticleListAdapter adapter;

    RowClickListener(ArticleListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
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
        else if (adapter.itemClickListener != null) {
            // No parent or view is passed and the id is 0; only the position carries meaning.
            adapter.itemClickListener.onItemClick(null, null, holder.position, 0);
        }
    }
}

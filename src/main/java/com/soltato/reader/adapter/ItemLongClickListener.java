/*
 * Starts a drag when a row is long-pressed, passing the row view and the packed position in its
 * holder to the activity's startTagDrag; returning true consumes the press.
 */
package com.soltato.reader.adapter;

import android.view.View;

import com.soltato.reader.SubscriptionsActivity;

class ItemLongClickListener implements View.OnLongClickListener {
    final SubscriptionAdapter adapter;

    ItemLongClickListener(SubscriptionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View view) {
        SubscriptionViewHolder holder = (SubscriptionViewHolder) view.getTag();
        ((SubscriptionsActivity) adapter.context).startTagDrag(view, holder.packedPosition);
        return true;
    }
}

/*
 * Handles a tap on a row's rename button by passing the holder's node, read from the button's tag,
 * to the activity's showEditDialog.
 */
package com.soltato.reader.adapter;

import android.view.View;

import com.soltato.reader.SubscriptionsActivity;

class RenameClickListener implements View.OnClickListener {
    final SubscriptionAdapter adapter;

    RenameClickListener(SubscriptionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        SubscriptionViewHolder holder = (SubscriptionViewHolder) view.getTag();
        ((SubscriptionsActivity) adapter.context).showEditDialog(holder.node);

    }
}

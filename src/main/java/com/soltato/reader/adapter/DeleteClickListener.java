/*
 * Handles a tap on a row's delete button by reading the SubscriptionViewHolder from the button's
 * tag and passing its node to the activity's showOptionsDialog.
 */
package com.soltato.reader.adapter;

import android.view.View;

import com.soltato.reader.SubscriptionsActivity;

class DeleteClickListener implements View.OnClickListener {
    final SubscriptionAdapter adapter;

    DeleteClickListener(SubscriptionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        SubscriptionViewHolder holder = (SubscriptionViewHolder) view.getTag();
        ((SubscriptionsActivity) adapter.context).showOptionsDialog(holder.node);

    }
}

/*
 * Opens SubscriptionSettingsActivity for the node of the tapped row, with the node's id in the
 * FEED_ID_EXTRA extra. The holder comes from the button's tag, which the adapter sets when it
 * inflates the row. Nodes of type 2 are skipped, so for them the tap does nothing.
 */
package com.soltato.reader.adapter;

import android.content.Intent;
import android.view.View;

import com.soltato.reader.SubscriptionSettingsActivity;
import com.soltato.reader.model.TreeNode;

class SettingsClickListener implements View.OnClickListener {
    final SubscriptionAdapter adapter;

    SettingsClickListener(SubscriptionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        SubscriptionViewHolder holder = (SubscriptionViewHolder) view.getTag();
        TreeNode feed = holder.node;

        if (holder.node.type != 2) {

            Intent action = new Intent(adapter.context, SubscriptionSettingsActivity.class);
            action.putExtra("FEED_ID_EXTRA", feed.id);
            adapter.context.startActivity(action);
        }
    }
}

/*
 * Turns a click on a result row into a subscribe call for that row's item, made on the adapter's
 * callback.
 */
package com.soltato.reader;

import android.view.View;

class SubscribeClickListener implements View.OnClickListener {
	
	final FeedResultsAdapter adapter;
	
	SubscribeClickListener(FeedResultsAdapter adapter) {
		this.adapter = adapter;
	}
	
	public void onClick(View v) {
		// The clicked view must carry an ItemViewHolder as its tag.
		ItemViewHolder holder = (ItemViewHolder)(v.getTag());
		adapter.callback.subscribe(holder.item);
	}
}

package com.soltato.reader;

import android.view.View;

class ItemClickListener2 implements View.OnClickListener {
	
	final FeedResultsAdapter outer;
	
	ItemClickListener2(FeedResultsAdapter adapter) {
		outer = adapter;
	}
	
	public void onClick(View v) {
		// The clicked view must carry an ItemViewHolder as its tag.
		ItemViewHolder holder = (ItemViewHolder)(v.getTag());
		outer.callback.subscribe(holder.item);
	}
}

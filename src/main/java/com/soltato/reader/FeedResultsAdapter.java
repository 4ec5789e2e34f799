package com.soltato.reader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soltato.reader.model.Note;

import java.util.ArrayList;
import java.util.List;

class FeedResultsAdapter extends BaseAdapter {

    private View.OnClickListener subscribeClickListener = new SubscribeClickListener(this);

    private Context context;
    private List items;

    AddSubscriptionDialogFragment callback;

    public FeedResultsAdapter(Context context, AddSubscriptionDialogFragment fragment) {
        this.context = context;
        this.callback = fragment;
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Note note = (Note) getItem(position);
        ItemViewHolder holder;

        View newView = view;
        if (null == newView) {
            newView = View.inflate(context, R.layout.feed_result, null);
            holder = new ItemViewHolder();
            holder.titleView = (TextView) newView.findViewById(R.id.title);
            holder.subtitleView = (TextView) newView.findViewById(R.id.description);
            ImageButton subscribeBtn = (ImageButton) newView.findViewById(R.id.subscribe);
            subscribeBtn.setOnClickListener(subscribeClickListener);
            subscribeBtn.setTag(holder);

            newView.setTag(holder);
        } else {
            holder = (ItemViewHolder) newView.getTag();
        }

        holder.titleView.setText(note.title);
        holder.subtitleView.setText(note.content);

        holder.item = note;

        return newView;
    }

    public void setItems(List newData) {

        this.items = newData;
        notifyDataSetChanged();
    }
}

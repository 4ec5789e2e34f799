/*
 * Binds a two-level list of TreeNode groups and their children to an ExpandableListView, inflating
 * tag_settings rows for groups and feed_settings rows for children. Each inflated row keeps one
 * SubscriptionViewHolder as its view tag, and its buttons are tagged with that same holder. The
 * adapter creates a single listener object per kind, and each listener finds the current node and
 * packed position through the tag of the view that was touched. Rename, delete, long press and
 * drop all cast the context to SubscriptionsActivity, so the adapter must be built with one.
 */
package com.soltato.reader.adapter;

import android.content.Context;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltato.reader.R;
import com.soltato.reader.SubscriptionsActivity;
import com.soltato.reader.model.TreeNode;
import com.soltato.reader.util.ImageLoader;
import com.soltato.reader.widget.IndicatorImageView;

import java.util.ArrayList;

public class SubscriptionAdapter extends BaseExpandableListAdapter {

    /**
     * Read by the listeners, which cast it to SubscriptionsActivity or use it to start activities;
     * listView is what GroupToggleListener expands and collapses.
     */
    Context context;
    ExpandableListView listView;

    /**
     * Top-level TreeNode groups, each carrying its child nodes in children; getItems returns this
     * same list object.
     */
    private ArrayList items;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    final String readerNames[] = {"No", "BuiltIn", "InstaPaper", "Readability"};

    public SubscriptionAdapter(Context context, ExpandableListView listView, ArrayList items) {
        this.context = context;
        this.listView = listView;
        this.items = items;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null for a group with no children list; getChildrenCount reports 0 for such a
        // group, so the list does not request its children.
        TreeNode tag = (TreeNode) items.get(groupPosition);
        if (tag.children != null) {
            return (TreeNode) tag.children.get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Example: group 3, child 7 gives 30007; the ids stay distinct only while each group has
        // fewer than 10000 children.
        return groupPosition * 10000 + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        SubscriptionViewHolder holder;
        // Listeners and tags are attached only when a row is first inflated; a recycled row keeps
        // them and only its holder fields are rebound below.
        if (convertView == null) {
            view = View.inflate(context, R.layout.feed_settings, null);

            view.setOnLongClickListener(longClickListener);
            view.setOnDragListener(dragListener);
            holder = new SubscriptionViewHolder();
            holder.dropIndicator = view.findViewById(R.id.dropIndicator);
            holder.iconView = (ImageView) view.findViewById(R.id.icon);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            ImageButton settingsButton = (ImageButton) view.findViewById(R.id.settings);
            // The settings button may be absent from this layout, hence the null check; the rename
            // and delete buttons are looked up without one.
            if (settingsButton != null) {
                settingsButton.setOnClickListener(settingsClickListener);
                settingsButton.setTag(holder);
            }
            ImageButton renameButton = (ImageButton) view.findViewById(R.id.rename);
            renameButton.setOnClickListener(renameClickListener);
            renameButton.setTag(holder);
            ImageButton deleteButton = (ImageButton) view.findViewById(R.id.delete);
            deleteButton.setOnClickListener(deleteClickListener);
            deleteButton.setTag(holder);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SubscriptionViewHolder) view.getTag();
        }

        // Recomputed on every bind because a recycled row can now show a different child; the
        // drag, drop and long-press listeners read this value.
        holder.packedPosition = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);

        TreeNode feed = (TreeNode) getChild(groupPosition, childPosition);
        holder.node = feed;


        if (feed.icon != null) {
            if (feed.icon.startsWith("http://") || feed.icon.startsWith("https://")) {
                imageLoader.loadImage(feed.icon, holder.iconView);
            } else {
                // A non-URL icon is parsed as a drawable resource id, so any icon string that is
                // not numeric throws NumberFormatException here.
                holder.iconView.setImageResource(Integer.parseInt(feed.icon));
            }
        } else {
            // Clearing the image keeps a recycled row from showing the previous child's icon.
            holder.iconView.setImageDrawable(null);
        }
        holder.titleView.setText(feed.title);
        // Children are styled with ReadTagText, while group titles get UnreadTagText.
        holder.titleView.setTextAppearance(context, R.style.ReadTagText);

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        TreeNode item = (TreeNode) items.get(groupPosition);
        return item.children != null ? item.children.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        SubscriptionViewHolder holder;
        TreeNode group = (TreeNode) items.get(groupPosition);
        if (convertView == null) {
            view = View.inflate(context, R.layout.tag_settings, null);
            view.setOnClickListener(groupClickListener);

            view.setOnLongClickListener(longClickListener);
            view.setOnDragListener(dragListener);

            holder = new SubscriptionViewHolder();
            holder.groupIndicator = (IndicatorImageView) view.findViewById(R.id.group_indicator);
            // Making the indicator clickable sends taps on it to indicatorClickListener instead of
            // the row's own toggle listener.
            holder.groupIndicator.setClickable(true);
            holder.groupIndicator.setFocusable(false);
            holder.groupIndicator.setOnClickListener(indicatorClickListener);


            holder.dropIndicator = view.findViewById(R.id.dropIndicator);
            holder.iconView = (ImageView) view.findViewById(R.id.icon);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.settingsButton = (ImageButton) view.findViewById(R.id.settings);
            if (holder.settingsButton != null) {
                holder.settingsButton.setOnClickListener(settingsClickListener);
                holder.settingsButton.setTag(holder);
            }

            holder.renameButton = (ImageButton) view.findViewById(R.id.rename);
            holder.renameButton.setOnClickListener(renameClickListener);
            holder.renameButton.setTag(holder);
            holder.deleteButton = (ImageButton) view.findViewById(R.id.delete);
            holder.deleteButton.setOnClickListener(deleteClickListener);
            holder.deleteButton.setTag(holder);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SubscriptionViewHolder) view.getTag();
        }

        // The group's packed position drives the toggle, drag and drop listeners, while the
        // indicator gets the plain group index as its tag.
        holder.packedPosition = ExpandableListView.getPackedPositionForGroup(groupPosition);
        // Group position tagged for SubscriptionIndicatorClickListener.
        holder.groupIndicator.setTag(Integer.valueOf(groupPosition));
        holder.groupIndicator.setExpanded(isExpanded);


        // INVISIBLE keeps the indicator's space, so group titles line up whether or not the group
        // has children.
        if (group.children != null && group.children.size() > 0) {
            holder.groupIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.groupIndicator.setVisibility(View.INVISIBLE);
        }

        holder.node = group;

        // Groups of type 5 hide rename and delete, keeping the space they take up; every other
        // group shows both again, which resets recycled rows.
        if (group.type == 5) {
            holder.renameButton.setVisibility(View.INVISIBLE);
            holder.deleteButton.setVisibility(View.INVISIBLE);
        } else {
            holder.renameButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        // The settings button is shown only for groups of type 3, and it takes up no space when it
        // is gone.
        if (group.type != 3 && holder.settingsButton != null) {
            holder.settingsButton.setVisibility(View.GONE);
        } else if (holder.settingsButton != null) {
            holder.settingsButton.setVisibility(View.VISIBLE);
        }

        if (group.icon != null) {
            if (group.icon.startsWith("http://") || group.icon.startsWith("https://")) {
                imageLoader.loadImage(group.icon, holder.iconView);
            } else {
                holder.iconView.setImageResource(Integer.parseInt(group.icon));
            }


        }

        holder.titleView.setText(group.title);

        holder.titleView.setTextAppearance(context, R.style.UnreadTagText);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come straight from positions: a group's id is its index, and a child's id is built
        // by getChildId.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * One instance of each listener serves every row; none of them keeps per-row state, since each
     * reads the holder from the clicked view's tag.
     */
    private View.OnClickListener groupClickListener = new GroupToggleListener(this);
    private View.OnClickListener settingsClickListener = new SettingsClickListener(this);
    private View.OnClickListener renameClickListener = new RenameClickListener(this);
    private View.OnClickListener deleteClickListener = new DeleteClickListener(this);

    private View.OnLongClickListener longClickListener = new ItemLongClickListener(this);


    public ArrayList getItems() {
        return items;
    }

    private View.OnDragListener dragListener = new DropListener(this);

    /**
     * positionFrom comes from the drag's local state and positionTo is the packed position of the
     * target row; the activity's moveItem does the actual move.
     */
    protected boolean onDrop(DragEvent event, long positionTo) {

        long positionFrom = (Long) event.getLocalState();

        // A local state of Long.MIN_VALUE makes no move, but the drop is still reported as handled
        // by returning true.
        if (positionFrom != Long.MIN_VALUE) {
            SubscriptionsActivity activity = (SubscriptionsActivity) context;
            activity.moveItem(positionFrom, positionTo);
        }
        return true;
    }

    /**
     * Set on every group indicator in getGroupView; that view's tag is an Integer group index, not
     * a holder.
     */
    private View.OnClickListener indicatorClickListener = new SubscriptionIndicatorClickListener(this);

}

/*
 * Drives an expandable list of TreeNode rows. refresh hands this fragment to a TagsLoadTask on
 * TaskExecutor. updateList, which restoreState also reaches, installs a new adapter, re-expands
 * the groups remembered in AppSettings and re-checks the row that matches tagId and feedId. Clicks
 * on groups and children flow through selectItem and applySelection, which store the selection in
 * AppSettings and report it to the optional selection listener. A long press starts an action mode
 * bound to selectedItem, whose menu dispatches to mark-read, edit, options and settings actions.
 * Expand and collapse events are written back to AppSettings so that later updateList calls reopen
 * the same groups.
 */
package com.soltato.reader;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.soltato.reader.adapter.ExpandableFeedAdapter;
import com.soltato.reader.image.ErrorNotifier;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.error.ServiceError;
import com.soltato.reader.exception.ServiceException;
import com.soltato.reader.model.Category;
import com.soltato.reader.model.TagList;
import com.soltato.reader.model.TreeNode;
import com.soltato.reader.task.TaskExecutor;
import com.soltato.reader.task.RefreshItemsTask;

import java.util.ArrayList;

/**
 * Lists feeds and tags with single-choice highlighting. The selection is held as tagId and feedId,
 * where -1 means unset, and selectItem always leaves exactly one of them at -1.
 */
public class TagsFragment extends Fragment {
    /**
     * Null until onCreateView runs. refresh, findTitle, saveState and updateList check it, while
     * the listeners assume it is set.
     */
    protected ExpandableListView expandableList;

    /**
     * Optional; applySelection skips the notification while it is null.
     */
    private IndexChangeListener selectionListener;

    private int tagId = -1;
    private int feedId = -1;
    /**
     * Set only by a long press that starts the action mode, and cleared in onDestroyActionMode;
     * every action-mode callback reads it.
     */
    TreeNode selectedItem = null;
    /**
     * Non-null while an action mode is active, which stops further long presses from starting a
     * second one.
     */
    ActionMode actionMode;

    public TagsFragment() {}

    /**
     * Tablet layouts get their own resource; the view is inflated without a parent and returned to
     * onCreateView. The method is protected, so subclasses can supply another layout.
     */
    protected View inflateLayout(LayoutInflater inflater) {
        boolean dualPane = AppSettings.isTabletLayout(getActivity());
        final int layoutId = dualPane ? R.layout.tags_tablet : R.layout.tags;

        return inflater.inflate(layoutId, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflateLayout(inflater);

        expandableList = (ExpandableListView) view.findViewById(android.R.id.list);
        // Single choice lets setItemChecked on one row clear the previous highlight.
        expandableList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
        expandableList.setOnGroupCollapseListener(groupCollapseListener);
        expandableList.setOnGroupExpandListener(groupExpandListener);
        // Group clicks are not wired here; updateList attaches groupClickListener to each new
        // adapter instead.
        expandableList.setOnChildClickListener(childClickListener);
        expandableList.setOnItemLongClickListener(itemLongClickListener);

        View empty = view.findViewById(android.R.id.empty);
        // The empty view is shown while the adapter has no rows.
        expandableList.setEmptyView(empty);

        return view;
    }

    public void setScrollBarVisible(boolean value) {
        expandableList.setVerticalScrollBarEnabled(value);
    }

    public void setSelectionListener(IndexChangeListener callback) {
        selectionListener = callback;
    }

    /**
     * Before onCreateView there is no list to fill, so the call is ignored; the loading itself
     * runs in TagsLoadTask.
     */
    public void refresh() {
        if (expandableList != null) {
            TaskExecutor.execute(new TagsLoadTask(this));
        }
    }

    /**
     * The ids are only stored here; they take effect when updateList matches the reloaded list
     * against them.
     */
    public void selectAndRefresh(int tagId, int feedId) {
        this.tagId = tagId;
        this.feedId = feedId;
        refresh();
    }

    /**
     * Reads the stored ids, so it returns null until an adapter holding a matching node is
     * installed.
     */
    public String getSelectedTitle() {
        return findTitle(tagId, feedId);
    }

    // Looks up the title of the given selection.
    public String findTitle(int tag, int feed) {
        // A type 3 node matches on feed. Any other node matches on tag, but only while feed is -1.
        // Children are checked only for type 3 tags. The method returns null when there is no
        // adapter or no match.
        if (expandableList != null && expandableList.getExpandableListAdapter() != null) {
            ExpandableFeedAdapter adapter = (ExpandableFeedAdapter) expandableList.getExpandableListAdapter();
            for (TreeNode node : (ArrayList<TreeNode>) adapter.getItems()) {
                // For example, findTitle(5, -1) returns the first non-type-3 node with id 5, while
                // findTitle(5, 7) ignores the tag and matches only a type 3 node with id 7.
                if (node.type == 3 && node.id == feed
                        || node.type != 3 && feed == -1 && node.id == tag) {
                    return node.title;
                }

                if (node.children != null && node.children.size() > 0) {
                    for (TreeNode child : (ArrayList<TreeNode>) node.children) {
                        if (child.type == 3 && child.id == feed) {
                            return child.title;
                        }
                    }
                }
            }
        }

        return null;
    }

    public Object saveState() {
        // PageWindow is reused here: offset holds tagId and limit holds feedId. entries is
        // whatever the adapter's getItems returns.
        PageWindow state = new PageWindow();
        state.offset = tagId;
        state.limit = feedId;
        if (expandableList != null && expandableList.getExpandableListAdapter() != null) {
            ExpandableFeedAdapter adapter = ((ExpandableFeedAdapter) expandableList.getExpandableListAdapter());
            state.entries = adapter.getItems();
        }
        return state;
    }

    /**
     * The argument must be the PageWindow built by saveState, or the cast throws. A missing or
     * empty entry list restores just the ids and leaves the current list alone.
     */
    public void restoreState(Object data) {
        PageWindow state = (PageWindow) data;
        tagId = state.offset;
        feedId = state.limit;
        if (state.entries != null && state.entries.size() > 0) {
            updateList(state.entries);
        }
    }

    /**
     * Factory hook, so subclasses can return a different ExpandableFeedAdapter for the same items.
     */
    protected ExpandableFeedAdapter createAdapter(Context context,
            ExpandableListView expandableList, ArrayList<TreeNode> items) {
        return new ExpandableFeedAdapter(context, expandableList, items);
    }

    protected void updateList(final ArrayList<TreeNode> items) {
        if (expandableList == null)
            return;

        // Read before the new adapter replaces the old one; it is the fallback row when no node
        // matches the stored ids.
        int checkedPosition = expandableList.getCheckedItemPosition();
        ExpandableFeedAdapter adapter = createAdapter(getActivity(), expandableList, items);
        adapter.setOnGroupClickListener(groupClickListener);
        expandableList.setAdapter(adapter);

        boolean updated = false;
        int groupCount = items.size();
        // With no groups, the new empty adapter stays installed and the stored ids are left
        // unchanged.
        if (groupCount == 0)
            return;

        for (int i = 0; i < groupCount; i++) {
            TreeNode node = items.get(i);

            boolean hasChildren = (node.children != null && node.children.size() > 0);
            // Remembered expansions are applied to every group, including groups after the match,
            // which is why the continue below comes after this step.
            if (hasChildren && AppSettings.isTagExpanded(node.id)) {
                expandableList.expandGroup(i);
            }

            if (updated) {
                continue;
            }

            // Uses the same matching rule as findTitle; only the first match is checked and
            // scrolled to.
            if (node.type == 3 && node.id == feedId
                    || node.type != 3 && feedId == -1 && node.id == tagId) {
                long position = ExpandableListView.getPackedPositionForGroup(i);
                // setItemChecked and setSelection take flat list positions, so the packed group
                // position is converted first.
                int flatPosition = expandableList.getFlatListPosition(position);
                expandableList.setItemChecked(flatPosition, true);
                expandableList.setSelection(flatPosition);
                updated = true;
            } else if (hasChildren) {
                int childCount = node.children.size();
                for (int j = 0; j < childCount; j++) {
                    TreeNode child = (TreeNode) node.children.get(j);
                    if (child.type == 3 && child.id == feedId) {
                        // The group is expanded before the conversion so that the matched child
                        // has a visible flat position to check.
                        expandableList.expandGroup(i);
                        long position = ExpandableListView.getPackedPositionForChild(i, j);
                        int flatPosition = expandableList.getFlatListPosition(position);
                        expandableList.setItemChecked(flatPosition, true);
                        expandableList.setSelection(flatPosition);
                        updated = true;
                        break;
                    }
                }
            }
        }

        // Fallback example: if row 10 was checked and the new list has only rows 0 to 9, position
        // 10 maps to a NULL packed type and steps back to 9, which is then checked and scrolled
        // to.
        if (!updated) {
            int position = checkedPosition;
            long ePosition = expandableList.getExpandableListPosition(position);
            if (ExpandableListView.getPackedPositionType(ePosition) == ExpandableListView.PACKED_POSITION_TYPE_NULL) {
                position--;
            }

            expandableList.setItemChecked(position, true);
            expandableList.setSelection(position);

            TreeNode node = null;
            // A negative position skips the lookup and leaves node null.
            if (position >= 0) {
                long ePos = expandableList.getExpandableListPosition(position);
                int groupPosition = ExpandableListView.getPackedPositionGroup(ePos);
                // Adapter lookup errors are swallowed and leave node null, so selectItem is
                // skipped.
                try {
                    if (ExpandableListView.getPackedPositionType(ePos) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                        int childPosition = ExpandableListView.getPackedPositionChild(ePos);
                        node = (TreeNode) adapter.getChild(groupPosition, childPosition);
                    } else {
                        node = (TreeNode) adapter.getGroup(groupPosition);
                    }
                } catch (Throwable ex) {}
            }
            
            // selectItem rewrites tagId and feedId and notifies the listener with the row that was
            // actually selected.
            if (node != null) {
                selectItem(node);
            }
        }
    }

    /**
     * Behaves like selectAndRefresh: it stores both ids, then reloads.
     */
    public void setSelection(int tag, int feed) {
        this.tagId = tag;
        this.feedId = feed;
        refresh();
    }

    private ExpandableListView.OnGroupCollapseListener groupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
        @Override
        public void onGroupCollapse(int position) {
            TreeNode node = (TreeNode) expandableList.getExpandableListAdapter().getGroup(position);
            // Only positive ids are persisted, so groups with an id of 0 or below have no
            // remembered state.
            if (node.id > 0) {
                AppSettings.setTagExpanded(node.id, false);
            }
        }
    };

    private ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int position) {
            TreeNode node = (TreeNode) expandableList.getExpandableListAdapter().getGroup(position);
            // Mirrors the collapse listener, with the same positive-id rule.
            if (node.id > 0) {
                AppSettings.setTagExpanded(node.id, true);
            }
        }
    };

    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                int childPosition, long id) {
            // The click is converted to a flat position to check the row, and the same packed
            // position then resolves the node. Returning true marks the click as handled.
            long packedPosition = ExpandableListView.getPackedPositionForChild(groupPosition,
                    childPosition);
            int position = expandableList.getFlatListPosition(packedPosition);
            expandableList.setItemChecked(position, true);

            TreeNode item = getItemAt(packedPosition);
            selectItem(item);
            return true;
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The flat position is converted to a packed one for getItemAt. A node with id -1
            // returns false, so the long press stays unhandled and no action mode starts.
            long pos = expandableList.getExpandableListPosition(position);
            TreeNode node = getItemAt(pos);
            if (node.id == -1)
                return false;

            // A long press during an active action mode is still consumed, but it changes neither
            // the checked row nor selectedItem.
            if (actionMode == null) {
                expandableList.setItemChecked(position, true);
                selectedItem = node;
                actionMode = getActivity().startActionMode(actionModeCallback);
            }

            return true;
        }
    };

    /**
     * The activity title follows the selection. A type 3 item selects a feed with no tag, and any
     * other item selects a tag with no feed.
     */
    final void selectItem(TreeNode item) {
        getActivity().setTitle(item.title);
        if (item.type == 3) {
            applySelection(-1, item.id);
        } else {
            applySelection(item.id, -1);
        }
    }

    /**
     * The fields and AppSettings are updated before the listener hears of the change, so a
     * listener calling getSelectedTitle already sees the new pair.
     */
    private void applySelection(int tag, int feed) {
        tagId = tag;
        feedId = feed;
        AppSettings.setSelectedTagAndChannel(tag, feed);
        if (selectionListener != null) {
            selectionListener.onTagSelected(tag, feed);
        }
    }

    /**
     * A group-type packed position returns the group; any other type is decoded as a child.
     */
    protected TreeNode getItemAt(long packedPosition) {
        int type = ExpandableListView.getPackedPositionType(packedPosition);
        int groupId = ExpandableListView.getPackedPositionGroup(packedPosition);

        TreeNode item;
        if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            item = (TreeNode) expandableList.getExpandableListAdapter().getGroup(groupId);
        } else {
            int childId = ExpandableListView.getPackedPositionChild(packedPosition);
            item = (TreeNode) expandableList.getExpandableListAdapter().getChild(groupId, childId);
        }

        return item;
    }

    /**
     * Installed on each adapter by updateList. Like the child listener, it checks the row, selects
     * the node and returns true.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            long packedPosition = ExpandableListView.getPackedPositionForGroup(groupPosition);
            int position = expandableList.getFlatListPosition(packedPosition);
            expandableList.setItemChecked(position, true);

            TreeNode item = getItemAt(packedPosition);
            selectItem(item);
            return true;
        }
    };

    /**
     * Type 3 nodes get the manage_subscription title and all others get manage_tag; the formatted
     * string is parsed as HTML. selectedItem must be set before this runs.
     */
    void updateActionModeTitle(ActionMode mode) {
        String title = selectedItem.title;
        String managerTitle = selectedItem.type == 3 ? getActivity().getString(
                R.string.manage_subscription, title) : getActivity().getString(R.string.manage_tag,
                title);
        mode.setTitle(Html.fromHtml(managerTitle));
    }

    /**
     * Type 2 nodes are passed as a tag and every other type as a feed, so a type 1 node is sent as
     * a feed. The task runs on TaskExecutor with true as its third argument.
     */
    void markAsRead(TreeNode node) {
        int tag, feed;
        if (node.type == 2) {
            tag = node.id;
            feed = -1;
        } else {
            tag = -1;
            feed = node.id;
        }

        RefreshItemsTask task = new RefreshItemsTask(tag, feed, true);
        TaskExecutor.execute(task);
    }

    /**
     * A connectivity guard, then a TagDialog for type 2 or a SubscriptionDialog otherwise, with 1
     * as the second argument, the same as the activity's showEditDialog.
     */
    void showEditDialog(TreeNode node) {
        try {
            ConnectivityReceiver.checkConnectionOrThrow();
        } catch (ServiceException ex) {
            ErrorNotifier.getInstance().notifyError(new ServiceError(ex));
            return;
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DialogFragment dialog;
        if (node.type == 2) {
            Category cat = ReaderStore.loadSubscription(node.id);
            dialog = new TagDialog(cat, 1);
        } else {
            TagList tagList = ReaderStore.loadFeedById(node.id, ReaderStore.allFeedsQuery);
            dialog = new SubscriptionDialog(tagList, 1);
        }
        dialog.show(ft, "dialog");
    }

    /**
     * Differs from showEditDialog only in passing 2 to the dialog constructors.
     */
    void showOptionsDialog(TreeNode node) {
        try {
            ConnectivityReceiver.checkConnectionOrThrow();
        } catch (ServiceException ex) {
            ErrorNotifier.getInstance().notifyError(new ServiceError(ex));
            return;
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DialogFragment dialog;
        if (node.type == 2) {
            Category cat = ReaderStore.loadSubscription(node.id);
            dialog = new TagDialog(cat, 2);
        } else {
            TagList tagList = ReaderStore.loadFeedById(node.id, ReaderStore.allFeedsQuery);
            dialog = new SubscriptionDialog(tagList, 2);
        }
        dialog.show(ft, "dialog");
    }
    
    /**
     * Type 2 nodes open nothing; for any other node, the id goes in the FEED_ID_EXTRA extra.
     */
    final void openSettings(TreeNode node) {
        if (node.type != 2) {
            Intent intent = new Intent(getActivity(), SubscriptionSettingsActivity.class);
            intent.putExtra("FEED_ID_EXTRA", node.id);
            startActivity(intent);
        }
    }

    /**
     * When read items are hidden, the whole list is reloaded; otherwise UnreadStateTask runs with
     * this fragment instead.
     */
    public void reloadData() {
        if (AppSettings.isHideRead()) {
            refresh();
        } else {
            TaskExecutor.execute(new UnreadStateTask(this));
        }
    }

    ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.tags_selection, menu);

            updateActionModeTitle(mode);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, Menu menu) {
            // The taggedItem menu group shows only for type 3 nodes. The framework calls this
            // after onCreateActionMode and again whenever the mode is invalidated.
            boolean isTagged = selectedItem.type == 3;
            menu.setGroupVisible(R.id.taggedItem, isTagged);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Handled items return true and leave the action mode open; unknown ids return false.
            switch (item.getItemId()) {
                case R.id.markAsRead:
                    markAsRead(selectedItem);
                    break;
                case R.id.editSubscription:
                    showEditDialog(selectedItem);
                    break;
                case R.id.subscriptionOptions:
                    showOptionsDialog(selectedItem);
                    break;
                case R.id.subscriptionSettings:
                    openSettings(selectedItem);
                    break;                    
                default:
                    return false;
            }
            
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears the long-press state and unchecks whatever row is checked, then resets
            // actionMode so the next long press can start a new mode.
            selectedItem = null;
            expandableList.setItemChecked(expandableList.getCheckedItemPosition(), false);
            actionMode = null;
        }
    };
    
    public void finishActionMode() {
        // Does nothing when no action mode is active; otherwise finish leads to
        // onDestroyActionMode.
        if ( actionMode != null )
            actionMode.finish();
    }
}

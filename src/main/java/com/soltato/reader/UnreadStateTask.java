package com.soltato.reader;

import android.os.AsyncTask;
import android.util.SparseIntArray;

import com.soltato.reader.adapter.ExpandableFeedAdapter;
import com.soltato.reader.model.TreeNode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class UnreadStateTask extends AsyncTask<Void, Integer, Void> {

    private boolean changed;
    private WeakReference<TagsFragment> fragmentRef;
    private ExpandableFeedAdapter adapter;

    public UnreadStateTask(TagsFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.adapter = (ExpandableFeedAdapter)
                fragment.expandableList.getExpandableListAdapter();
    }

    @Override
    protected Void doInBackground(Void[] params) {
        return computeStates(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        applyResult(result);
    }

    protected Void computeStates(Void[] params) {

        try {

            ReaderSource source = Application.getInstance().getConnectionMode();

            ArrayList<TreeNode> items = this.adapter.getItems();

            // reload the unread counts
            source.reloadUnreadCounts();
            // get current counter maps
            SparseIntArray counters = source.getTagUnreadCounts();
            SparseIntArray categoryCounters = source.getFeedUnreadCounts();

            TreeNode current;
            boolean hideRead = AppSettings.isHideRead();
            for (int i = 0, size = items.size(); i < size; i++) {
                current = items.get(i);
                this.changed = resolveCounts(current, counters, categoryCounters);
                // check if should display
                this.changed = this.changed && hideRead;
                if (this.changed) {
                    break;
                } else if (current.children != null && current.children.size() > 0) {
                    // resolve counters for children
                    boolean dirty = false;
                    for (Object child : current.children) {
                        dirty = resolveCounts((TreeNode) child, counters, categoryCounters);
                        dirty = dirty && hideRead;
                        if (dirty) {
                            break;
                        }
                    }
                    if (dirty) {
                        this.changed = true;
                        break;
                    }
                }
            }

            // check non empty
            if (counters.size() > 0 || categoryCounters.size() > 0) {
                this.changed = this.changed || hideRead;
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    protected void applyResult(Void result) {
        TagsFragment fragment = this.fragmentRef.get();
        if (fragment != null) {
            if (this.changed) {
                // refresh..
                fragment.refresh();
            } else if (fragment.expandableList != null
                    && ((ExpandableFeedAdapter) fragment.expandableList.getExpandableListAdapter()) == this.adapter
                    && this.adapter != null) {
                // refresh counters
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    private boolean resolveCounts(TreeNode node, SparseIntArray counters, SparseIntArray categoryCounters) {
        // type 3 nodes take their count from the category counters
        if (node.type == 3) {
            node.unreadCount = categoryCounters.get(node.id);
            categoryCounters.delete(node.id);
            if (node.unreadCount != 0) {
                return true;
            }
        } else {
            node.unreadCount = counters.get(node.id);
            counters.delete(node.id);
            if (node.unreadCount != 0) {
                return true;
            }
        }

        return false;
    }

}

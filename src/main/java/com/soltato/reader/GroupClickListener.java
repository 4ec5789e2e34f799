package com.soltato.reader;

import android.view.View;
import android.widget.ExpandableListView;

import com.soltato.reader.model.TreeNode;

class GroupClickListener implements ExpandableListView.OnGroupClickListener {

    final TagsFragment fragment;

    GroupClickListener(TagsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onGroupClick(ExpandableListView listView,
                                View v, int groupPos, long id) {

        // listen for selected
        this.fragment.finishActionMode();
        int index = listView
                .getFlatListPosition(ExpandableListView
                        .getPackedPositionForGroup(groupPos));
        listView.setItemChecked(index, true);
        try {
            TreeNode node = (TreeNode) listView
                    .getExpandableListAdapter().getGroup(groupPos);
            this.fragment.selectItem(node);
        } catch (Throwable ignored) {
        }
        return false;// only collapse/expand
    }

}

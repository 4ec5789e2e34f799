package com.soltato.reader;

import android.widget.ExpandableListView;

import com.soltato.reader.model.TreeNode;

class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {

    final TagsFragment fragment;

    GroupCollapseListener(TagsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGroupCollapse(int pos) {
        // save state
        TreeNode item = (TreeNode) fragment.expandableList.getExpandableListAdapter().getGroup(pos);
        AppSettings.setTagExpanded(item.id, false);
    }

}

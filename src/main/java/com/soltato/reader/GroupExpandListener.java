package com.soltato.reader;

import android.widget.ExpandableListView;

import com.soltato.reader.model.TreeNode;

class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {

    final TagsFragment fragment;

    GroupExpandListener(TagsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGroupExpand(int pos) {
        // save state
        TreeNode item = (TreeNode) fragment.expandableList.getExpandableListAdapter().getGroup(pos);
        AppSettings.setTagExpanded(item.id, true);
    }

}

package com.soltato.reader;

import android.view.View;
import android.widget.ExpandableListView;

import com.soltato.reader.model.TreeNode;

class ChildClickListener implements ExpandableListView.OnChildClickListener {

    final TagsFragment fragment;

    ChildClickListener(TagsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onChildClick(ExpandableListView listView,
                                View v, int groupPos, int childPos, long id) {
        // listen for selected
        this.fragment.finishActionMode();
        int index = listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPos, childPos));
        listView.setItemChecked(index, true);
        TreeNode node = (TreeNode) listView.getExpandableListAdapter()
                .getChild(groupPos, childPos);
        this.fragment.selectItem(node);

        return false;
    }

}

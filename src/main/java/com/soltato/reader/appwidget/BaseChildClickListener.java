/*
 * Child-row tap handler: checks the tapped row by its flat list position, then passes the child's
 * tree node to applySelection, which sets the widget's feed or tag.
 */
package com.soltato.reader.appwidget;

import android.view.View;
import android.widget.ExpandableListView;

import com.soltato.reader.model.TreeNode;

class BaseChildClickListener implements ExpandableListView.OnChildClickListener{

	final WidgetConfigure configure;

	BaseChildClickListener(WidgetConfigure configure){
		this.configure = configure;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id){
		parent.setItemChecked(
				parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)),
				true);
		TreeNode item = (TreeNode) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
		configure.applySelection(item);
		// False leaves the list's default child-click handling in place.
		return false;
	}

}

/*
 * Group-row tap handler: checks the tapped row by its flat list position and passes the group's
 * tree node to applySelection.
 */
package com.soltato.reader.appwidget;

import android.view.View;
import android.widget.ExpandableListView;

import com.soltato.reader.model.TreeNode;

class BaseGroupClickListener implements ExpandableListView.OnGroupClickListener{
	
	final WidgetConfigure configure;

	BaseGroupClickListener(WidgetConfigure configure){
		this.configure = configure;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id){
		parent.setItemChecked(
				parent.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition)), true);
		TreeNode item = (TreeNode) parent.getExpandableListAdapter().getGroup(groupPosition);
		configure.applySelection(item);
		// False lets the list still expand or collapse the group.
		return false;
	}

}

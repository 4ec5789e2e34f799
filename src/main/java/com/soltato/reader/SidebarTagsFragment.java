/*
 * Sidebar variant of the tags fragment: it inflates the sidebar layout and appends a
 * secondary-menu footer whose settings and help entries send their clicks to
 * SidebarClickForwarder. It also builds the expandable adapter with sidebar row layouts and read
 * and unread text styles.
 */
package com.soltato.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.soltato.reader.adapter.ExpandableFeedAdapter;

import java.util.ArrayList;

/**
 * Tags fragment for the sidebar, which forwards clicks on the secondary menu
 * through the clickForwarder.
 */

public class SidebarTagsFragment extends TagsFragment
{
	
	@Override
	protected View inflateLayout(LayoutInflater inflater)
	{
		View view = inflater.inflate(R.layout.tags_sidebar, null);
		
		ExpandableListView list = (ExpandableListView)view.findViewById(android.R.id.list);
		
		View menuListView = View.inflate(getActivity(),
				R.layout.secondary_menu, null);
		// clickForwarder is a field initializer, so it is already set when inflateLayout runs,
		// even though it is declared further down.
		menuListView.findViewById(R.id.settings).setOnClickListener(clickForwarder);
		menuListView.findViewById(R.id.help).setOnClickListener(clickForwarder);
		// The menu is added as a footer, so it scrolls at the end of the tag list.
		list.addFooterView(menuListView);
		
		return view;
	}

	@Override
	protected ExpandableFeedAdapter createAdapter(Context context,
			ExpandableListView list, ArrayList tags)
	{
		// Passes the sidebar layouts for tag and feed rows and the sidebar styles for unread and
		// read tag text.
		return new ExpandableFeedAdapter(context, list, tags, R.layout.tag_sidebar, R.layout.feed_sidebar, R.style.UnreadTagTextSidebar, R.style.ReadTagTextSidebar);
	}
	
		
	private View.OnClickListener clickForwarder = new SidebarClickForwarder(this);
	
	View.OnClickListener clickListener;
}

/*
 * Adapts a list of TreeNode groups, each with an optional children list, for an
 * ExpandableListView. A row is inflated from the given layout only when there is no view to
 * recycle, and its views are cached in a TagViewHolder kept in the view's tag. Every call then
 * rebinds the icon, title, unread badge and a read or unread text style. Group rows take their own
 * taps: getGroupView records the group position in the holder, and GroupClickListener or
 * GroupLongClickListener read it back to call groupClickListener or the list view's long-click
 * listener. The expand indicator gets the position as its own tag.
 */
package com.soltato.reader.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltato.reader.R;
import com.soltato.reader.model.TreeNode;
import com.soltato.reader.util.ImageLoader;
import com.soltato.reader.widget.IndicatorImageView;

import java.util.ArrayList;

public class ExpandableFeedAdapter extends BaseExpandableListAdapter
{
    private Context mContext;
    /**
     * Raw list of TreeNode; getItems returns this same reference, so the caller and the adapter
     * share it.
     */
    private ArrayList mItems;

    /**
     * Pixel sizes read from dimension resources and passed to the image loader for remote icons.
     */
    private int iconWidth;
    private int iconHeight;

    private int groupLayoutRes;
    private int childLayoutRes;

    private int unreadTextStyle;
    private int readTextStyle;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * One handler of each kind serves every group row, since the handlers read the group position
     * from the clicked view instead of storing it.
     */
    private View.OnLongClickListener groupLongClickHandler = new GroupLongClickListener(this);
    private View.OnClickListener groupClickHandler = new GroupClickListener(this);
    private View.OnClickListener indicatorClickHandler = new ExpandableFeedIndicatorClickListener(this);

    /**
     * Package-visible so the click handler classes can reach the list view and the group-click
     * callback.
     */
    ExpandableListView listView;
    ExpandableListView.OnGroupClickListener groupClickListener;

    /**
     * Uses the default tag and feed layouts and the default unread and read text styles.
     */
    public ExpandableFeedAdapter( Context context,
                                  ExpandableListView listView,
                                  ArrayList items )
    {
        this( context,
              listView,
              items,
              R.layout.tag,
              R.layout.feed,
              R.style.UnreadTagText,
              R.style.ReadTagText );
    }

    public ExpandableFeedAdapter( Context context,
                                  ExpandableListView listView,
                                  ArrayList items,
                                  int groupLayoutRes,
                                  int childLayoutRes,
                                  int unreadTextStyle,
                                  int readTextStyle )
    {
        mContext = context;
        this.listView = listView;
        mItems = items;

        Resources res;

        res = context.getResources();
        iconWidth = res.getDimensionPixelSize( R.dimen.tag_icon_width );
        iconHeight = res.getDimensionPixelSize( R.dimen.tag_icon_height );

        this.groupLayoutRes = groupLayoutRes;
        this.childLayoutRes = childLayoutRes;
        this.unreadTextStyle = unreadTextStyle;
        this.readTextStyle = readTextStyle;
    }

    @Override
    public Object getChild( int groupPosition, int childPosition )
    {
        TreeNode tag;
        TreeNode child;

        tag = (TreeNode) mItems.get( groupPosition );

        // A group with no children list yields null instead of throwing.
        if ( tag.children != null )
        {
            child = (TreeNode) tag.children.get( childPosition );
        }
        else
        {
            child = null;
        }

        return child;
    }

    @Override
    public long getChildId( int groupPosition, int childPosition )
    {
        // Packs both positions into one id, e.g. group 2, child 5 gives 2005; ids stay distinct
        // only while each group has fewer than 1000 children.
        return ( groupPosition * 1000 ) + childPosition;
    }

    @Override
    public View getChildView( int groupPosition,
                              int childPosition,
                              boolean isLastChild,
                              View convertView,
                              ViewGroup parent )
    {
        int unreadCount;
        TagViewHolder holder;
        TreeNode child;

        if ( convertView == null )
        {
            // The holder saves repeated findViewById calls when the view is recycled.
            convertView = View.inflate( mContext, childLayoutRes, null );
            holder = new TagViewHolder();
            holder.iconView = (ImageView) convertView.findViewById( R.id.icon );
            holder.titleView = (TextView) convertView.findViewById( R.id.title );
            holder.unreadCountView = (TextView) convertView.findViewById( R.id.unreadCount );

            convertView.setTag( holder );
        }
        else
        {
            holder = (TagViewHolder) convertView.getTag();
        }

        // getChildrenCount reports 0 when children is null, so the list asks for no child there
        // and child is non-null here.
        child = (TreeNode) getChild( groupPosition, childPosition );

        if ( child.icon != null )
        {
            // Remote icons load through ImageLoader at the dimension sizes; any other string must
            // be a decimal drawable resource id, or parseInt throws.
            if ( child.icon.startsWith( "http://" ) ||
                 child.icon.startsWith( "https://" ) )
            {
                imageLoader.loadImage( child.icon,
                                       holder.iconView,
                                       iconWidth,
                                       iconHeight,
                                       false );
            }
            else
            {
                holder.iconView.setImageResource( Integer.parseInt( child.icon ) );
            }
        }
        else
        {
            // Cleared explicitly so a recycled view does not keep the previous row's icon.
            holder.iconView.setImageDrawable( null );
        }

        holder.titleView.setText( child.title );

        unreadCount = child.unreadCount;

        if ( unreadCount > 0 )
        {
            String text;

            // Counts are capped for display: 999 shows "999", while 1000 or more shows "1000+".
            if ( unreadCount >= 1000 )
            {
                text = "1000+";
            }
            else
            {
                text = String.valueOf( unreadCount );
            }

            // Both branches set a text style, since a recycled row may still carry the other one.
            holder.titleView.setTextAppearance( mContext, unreadTextStyle );
            holder.unreadCountView.setText( text );
            holder.unreadCountView.setVisibility( View.VISIBLE );
        }
        else
        {
            holder.titleView.setTextAppearance( mContext, readTextStyle );
            holder.unreadCountView.setVisibility( View.GONE );
        }

        return convertView;
    }

    @Override
    public int getChildrenCount( int groupPosition )
    {
        int count;
        TreeNode tag;

        tag = (TreeNode) mItems.get( groupPosition );

        // A missing children list counts as zero, which also hides the group's indicator in
        // getGroupView.
        if ( tag.children != null )
        {
            count = tag.children.size();
        }
        else
        {
            count = 0;
        }

        return count;
    }

    @Override
    public Object getGroup( int groupPosition )
    {
        return mItems.get( groupPosition );
    }

    @Override
    public int getGroupCount()
    {
        return mItems.size();
    }

    @Override
    public long getGroupId( int groupPosition )
    {
        // The group id is the position itself, the value GroupClickListener and
        // GroupLongClickListener pass on.
        return groupPosition;
    }

    @Override
    public View getGroupView( int position,
                              boolean isExpanded,
                              View convertView,
                              ViewGroup parent )
    {
        int unreadCount;
        TagViewHolder holder;
        TreeNode tag;

        tag = (TreeNode) mItems.get( position );

        if ( convertView == null )
        {
            convertView = View.inflate( mContext, groupLayoutRes, null );
            // Click and long-click handlers are attached once, at inflation; they find the group
            // through holder.position, which is updated on every bind.
            convertView.setClickable( true );
            convertView.setOnClickListener( groupClickHandler );
            convertView.setOnLongClickListener( groupLongClickHandler );

            holder = new TagViewHolder();
            holder.indicatorView = (IndicatorImageView) convertView.findViewById( R.id.group_indicator );
            holder.indicatorView.setClickable( true );
            // Kept non-focusable so it does not take focus away from the row in the list.
            holder.indicatorView.setFocusable( false );
            holder.indicatorView.setOnClickListener( indicatorClickHandler );
            holder.iconView = (ImageView) convertView.findViewById( R.id.icon );
            holder.titleView = (TextView) convertView.findViewById( R.id.title );
            holder.unreadCountView = (TextView) convertView.findViewById( R.id.unreadCount );

            convertView.setTag( holder );
        }
        else
        {
            holder = (TagViewHolder) convertView.getTag();
        }

        // Must be rewritten on each bind because recycled rows move between groups.
        holder.position = position;

        // The indicator's click handler receives the indicator view, so the position is stored in
        // its tag as well.
        holder.indicatorView.setTag( position );
        holder.indicatorView.setExpanded( isExpanded );

        if ( tag.children != null &&
             tag.children.size() > 0 )
        {
            holder.indicatorView.setVisibility( View.VISIBLE );
        }
        else
        {
            // INVISIBLE rather than GONE keeps the indicator's space, so rows with and without
            // children lay out the same.
            holder.indicatorView.setVisibility( View.INVISIBLE );
        }

        // The group layout may lack R.id.icon, in which case findViewById returned null and icon
        // binding is skipped.
        if ( tag.icon != null &&
             holder.iconView != null )
        {
            if ( tag.icon.startsWith( "http://" ) ||
                 tag.icon.startsWith( "https://" ) )
            {
                imageLoader.loadImage( tag.icon,
                                       holder.iconView,
                                       iconWidth,
                                       iconHeight,
                                       false );
            }
            else
            {
                holder.iconView.setImageResource( Integer.parseInt( tag.icon ) );
            }
        }
        else if ( holder.iconView != null )
        {
            holder.iconView.setImageDrawable( null );
        }

        holder.titleView.setText( tag.title );

        unreadCount = tag.unreadCount;

        if ( unreadCount > 0 )
        {
            String text;

            if ( unreadCount >= 1000 )
            {
                text = "1000+";
            }
            else
            {
                text = String.valueOf( unreadCount );
            }

            holder.unreadCountView.setText( text );
            holder.unreadCountView.setVisibility( View.VISIBLE );

            holder.titleView.setTextAppearance( mContext, unreadTextStyle );
        }
        else
        {
            holder.unreadCountView.setVisibility( View.GONE );
            holder.titleView.setTextAppearance( mContext, readTextStyle );
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable( int groupPosition, int childPosition )
    {
        return true;
    }

    /**
     * Returns the live list; changes to it show only after notifyDataSetChanged.
     */
    public ArrayList getItems()
    {
        return mItems;
    }

    /**
     * Group rows consume their own taps, so group clicks reach this listener through
     * GroupClickListener instead of the list view's own group-click path.
     */
    public void setOnGroupClickListener( ExpandableListView.OnGroupClickListener listener )
    {
        groupClickListener = listener;
    }
}

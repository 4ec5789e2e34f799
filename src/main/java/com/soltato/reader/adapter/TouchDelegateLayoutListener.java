/*
 * Enlarges the touch targets of a card's primary and secondary action icons. Whenever the card is
 * laid out, it maps each icon's bounds into the card's coordinates and grows them by the adapter's
 * actionSize on every side. It then registers each enlarged rectangle as a TouchDelegate on the
 * touch-delegate collection held by the holder's swipe state.
 */
package com.soltato.reader.adapter;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

import com.soltato.reader.R;

class TouchDelegateLayoutListener implements View.OnLayoutChangeListener
{
    final CardArticleAdapter adapter;

    TouchDelegateLayoutListener( CardArticleAdapter owner )
    {
        adapter = owner;
    }

    /**
     * Starts from the view's frame in its direct parent and adds the left and top of each ancestor
     * group until parent is reached, so parent must be an ancestor of view; e.g. an icon at (10,5)
     * inside a group at (20,30) within the card gives left 30, top 35.
     */
    private Rect getBoundsInParent( View view, View parent )
    {
        Rect rect;
        ViewGroup group;

        rect = new Rect();
        rect.left = view.getLeft();
        rect.right = view.getRight();
        rect.top = view.getTop();
        rect.bottom = view.getBottom();

        group = (ViewGroup) view.getParent();

        while ( group != parent )
        {
            rect.offset( group.getLeft(), group.getTop() );
            group = (ViewGroup) group.getParent();
        }

        return rect;
    }

    @Override
    public void onLayoutChange( View view,
                                int left,
                                int top,
                                int right,
                                int bottom,
                                int oldLeft,
                                int oldTop,
                                int oldRight,
                                int oldBottom )
    {
        View actionView;
        ViewGroup group;
        SwipeViewHolder holder;
        Rect actionRect;
        TouchDelegate delegate;

        group = (ViewGroup) view;

        // The card's tag holds the SwipeViewHolder, whose swipe state owns the delegate
        // collection.
        holder = (SwipeViewHolder) group.getTag();
        // Runs before the two additions below so the registered rectangles come from this layout
        // rather than earlier ones.
        holder.swipeState.touchDelegate.clearDelegates();

        actionView = group.findViewById( R.id.primary_action );
        actionRect = getBoundsInParent( actionView, group );
        // A negative inset grows the rectangle on all sides: a 48 by 48 icon with actionSize 16
        // gets an 80 by 80 touch area.
        actionRect.inset( -adapter.actionSize, -adapter.actionSize );
        // Touches that land inside actionRect on the card are forwarded to the icon.
        delegate = new TouchDelegate( actionRect, actionView );
        holder.swipeState.touchDelegate.addDelegate( delegate );

        // Same steps for the secondary icon, using its own bounds.
        actionView = group.findViewById( R.id.secondary_action );
        actionRect = getBoundsInParent( actionView, group );
        actionRect.inset( -adapter.actionSize, -adapter.actionSize );
        delegate = new TouchDelegate( actionRect, actionView );
        holder.swipeState.touchDelegate.addDelegate( delegate );
    }
}

/*
 * After each layout of a row, rebuilds its composite touch delegate with two entries, one for the
 * primary action icon and one for the secondary. Each hit rectangle is the icon's bounds in row
 * coordinates, grown by the adapter's touchSlop on every side, so touches near a small icon still
 * reach it.
 */
package com.soltato.reader.adapter;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

import com.soltato.reader.R;

class TouchDelegateUpdater implements View.OnLayoutChangeListener {
    final ArticleListAdapter adapter;

    TouchDelegateUpdater(ArticleListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        ViewGroup group = (ViewGroup)view;
        ArticleListViewHolder holder = (ArticleListViewHolder)group.getTag();
        // Cleared first so delegates from earlier layouts do not pile up.
        holder.touchHandler.touchDelegate.clearDelegates();

        View target = group.findViewById(R.id.primary_action);
        Rect outerBounds = getBoundsIn(target, group);
        // A negative inset grows the rectangle: a 48x48 icon at (0,0) with a 40 px slop covers
        // (-40,-40) to (88,88).
        outerBounds.inset(-adapter.touchSlop, -adapter.touchSlop);
        TouchDelegate delegate = new TouchDelegate(outerBounds, target);

        holder.touchHandler.touchDelegate.addDelegate(delegate);

        target = group.findViewById(R.id.secondary_action);
        outerBounds = getBoundsIn(target, group);
        outerBounds.inset(-adapter.touchSlop, -adapter.touchSlop);
        delegate = new TouchDelegate(outerBounds, target);

        holder.touchHandler.touchDelegate.addDelegate(delegate);
    }

    /**
     * Adds the left and top of each parent between the descendant and the ancestor; an icon at
     * left 10 inside a child at left 100 of the row ends at left 110. The ancestor must be in the
     * parent chain.
     */
    private Rect getBoundsIn(View descendant, View ancestor) {
        Rect bounds = new Rect();
        bounds.left = descendant.getLeft();
        bounds.right = descendant.getRight();
        bounds.top = descendant.getTop();
        bounds.bottom = descendant.getBottom();
        for (ViewGroup parent = (ViewGroup)descendant.getParent(); parent != ancestor; parent = (ViewGroup)parent.getParent()) {
            bounds.offset(parent.getLeft(), parent.getTop());
        }
        return bounds;
    }
}

/*
 * Lets the user drag a row of actions up and down between the top region and the mark-as-read
 * view, and keeps its position separately for each screen orientation in AppSettings.
 * onFinishInflate sets the saved top margin and attaches the shared long-click listener to the
 * actions and to the back, prev and next views. Once dragging is true, onInterceptTouchEvent moves
 * the actions by each move's vertical change and saves the margin when the touch ends.
 */
package com.soltato.reader.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.soltato.reader.R;
import com.soltato.reader.AppSettings;

public class NavigationBar extends FrameLayout {

	View actionsView;
	private View markAsReadView;
	
	boolean dragging = false;
	/**
	 * -1 means no start point yet; a move seen before a down only records its position.
	 */
	private int lastDragY = -1;
	
    private OnLongClickListener longClickListener = new NavigationBarLongClickListener(this);
	
	public NavigationBar(Context context) {
		super(context);
	}
	
	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		actionsView = findViewById(R.id.actions);
		markAsReadView = findViewById(R.id.mark_as_read);

		actionsView.setClickable(true);
		Resources res = getContext().getResources();
		int orientation = res.getConfiguration().orientation;
		LayoutParams params = (LayoutParams)actionsView.getLayoutParams();
		params.topMargin = AppSettings.getNavigationBarActionPosition(orientation);

		actionsView.setOnLongClickListener(longClickListener);
		findViewById(R.id.back).setOnLongClickListener(longClickListener);
		findViewById(R.id.prev).setOnLongClickListener(longClickListener);
		findViewById(R.id.next).setOnLongClickListener(longClickListener);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		if(dragging) {
			final int action = ev.getAction();
	        if (action == MotionEvent.ACTION_DOWN) {
	        	lastDragY = (int)ev.getY();
	        } else if (action == MotionEvent.ACTION_MOVE) { // ACTION_MOVE
				if(lastDragY != -1) {
					int dy = (int)ev.getY() - lastDragY;
					// A move is kept only if the row stays between markAsReadView's height and its
					// top; e.g. with height 60, top 800, a 100px row at 300 and dy 20 gives 320 to
					// 420, which is accepted.
					if(actionsView.getY() + dy + actionsView.getHeight() <= markAsReadView.getTop() &&
							actionsView.getY() + dy >= markAsReadView.getHeight()) {
						LayoutParams params = (LayoutParams)actionsView.getLayoutParams();
						params.topMargin = params.topMargin + dy;
					}
					requestLayout();
				}
				lastDragY = (int)ev.getY();
	        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
	        	// Ending or cancelling the gesture stops the drag and saves the final margin for
	        	// the current orientation.
	        	dragging = false;
				lastDragY = -1;
				Resources res = getContext().getResources();
				int orientation = res.getConfiguration().orientation;
				LayoutParams params = (LayoutParams)actionsView.getLayoutParams();
				AppSettings.setNavigationBarActionPosition(orientation, params.topMargin);
				actionsView.setBackgroundDrawable(null);
				actionsView.setPressed(false);
	        }
		} else {
			result = super.onInterceptTouchEvent(ev);
		}
    	// Returns false while dragging, so the events still reach the child views.
    	return result;
    }

}

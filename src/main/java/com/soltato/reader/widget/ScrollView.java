/*
 * A ViewGroup pager that places its children one after another along a horizontal or vertical axis
 * and shows one full page at a time by scrolling. scrollPosition mirrors the scroll offset on the
 * active axis and is the value scrollTo passes to the OffsetListener. A drag starts once movement
 * passes the paging touch slop, in onInterceptTouchEvent or onTouchEvent; on release the previous
 * or next page is chosen by distance or velocity, or the nearest page by snapping, and
 * smoothScrollToPage starts the Scroller and sets targetPage. computeScroll drives that animation
 * and, when it ends, commits currentPage and notifies the IndexListener. Page reordering requested
 * while the view is shown is deferred to the next onMeasure.
 */
package com.soltato.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ScrollView extends ViewGroup {
    private Scroller pageScroller;

    private int mTouchSlop;
    private int mMaximumVelocity;
    private int mFlingDistance;
    private IndexListener childSelectedListener;
    private OffsetListener scrollListener;

    /**
     * Index of the page shown when idle; scroll offsets are computed as this index times the page
     * width or height.
     */
    private int currentPage;
    private boolean mFirstLayout = true;
    /**
     * -1 means no page animation is pending; any other value is the page an animation is heading
     * to until computeScroll commits it.
     */
    private int targetPage = -1;
    private float lastTouchX;
    private VelocityTracker mVelocityTracker;
    /**
     * 0 means no drag and 1 means the user is dragging pages; dispatchDraw and isBusy treat 1 as
     * active.
     */
    private int dragState = 0;
    /**
     * Kept in step by hand after each scrollTo or scrollBy, and read by the drag bounds, snapping
     * and animation start.
     */
    private int scrollPosition;
    private float downX;

    /**
     * Set by scheduleRefresh and consumed at the end of onLayout.
     */
    private boolean pendingRefresh = false;
    /**
     * Set when a page move is requested while the view is shown, and cleared by the in-layout move
     * run from onMeasure.
     */
    private boolean pendingMoveFirstToEnd = false;
    private boolean pendingMoveLastToStart = false;

    private boolean overscrollEnabled = true;
    private boolean swipeDisabled = false;

    private boolean horizontal = true;

    public ScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Constructor. */
    public ScrollView(Context context) {
        this(context, null);
    }

    /** Constructor. */
    public ScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** An IndexListener that is notified of item selection. */
    public IndexListener getOnChildSelectedListener() {
        return childSelectedListener;
    }

    /** Registers an IndexListener to notify of selection changes. */
    public void setOnChildSelectedListener(IndexListener listener) {
        childSelectedListener = listener;
    }

    /** An OffsetListener that is notified of scroll events. */
    public OffsetListener getOnScrollListener() {
        return scrollListener;
    }

    /** Registers an OffsetListener to notify of scroll events. */
    public void setOnScrollListener(OffsetListener listener) {
        scrollListener = listener;
    }

    public void setOverscroll(boolean enabled) {
        overscrollEnabled = enabled;
    }

    public void setDisableSwipe(boolean disabled) {
        swipeDisabled = disabled;
    }

    /** 0 selects horizontal paging, any other value vertical paging. */
    public void setDirection(int direction) {
        horizontal = direction == 0;
    }

    public int getDirection() {
        return horizontal ? 0 : 1;
    }

    /**
     * When shown, the move waits for the next measure pass so it happens inside layout; otherwise
     * child 0 is moved to the end at once. Decrementing currentPage keeps the same page displayed
     * after the shift, e.g. page 3 at width 500 becomes page 2 at offset 1000.
     */
    public void moveFirstPageToEnd() {
        if (this.isShown()) {
            pendingMoveFirstToEnd = true;
            this.requestLayout();
        } else {
            View v = this.getChildAt(0);
            super.removeViewAt(0);
            currentPage--;
            targetPage = -1;
            if (horizontal)
            {
                scrollPosition = currentPage * this.getWidth();
                scrollTo(scrollPosition, 0);
            }
            else
            {
                scrollPosition = currentPage * this.getHeight();
                scrollTo(0, scrollPosition);
            }
            super.addView(v, this.getChildCount(), new LayoutParams(LayoutParams.FILL_PARENT,
                                                                    LayoutParams.FILL_PARENT));
        }
    }

    /** Deferred form of moveFirstPageToEnd, run from onMeasure. */
    private void moveFirstPageToEndInLayout() {
        // Uses the in-layout remove and add calls because it runs from onMeasure, so no further
        // layout request is made during the pass; with no children the flag stays set and the move
        // is retried on the next measure.
        View v = this.getChildAt(0);
        if (v != null) {
            super.removeViewInLayout(v);
            currentPage--;
            targetPage = -1;
            if (horizontal)
            {
                scrollPosition = currentPage * this.getWidth();
                scrollTo(scrollPosition, 0);
            }
            else
            {
                scrollPosition = currentPage * this.getHeight();
                scrollTo(0, scrollPosition);
            }
            pendingMoveFirstToEnd = false;
            super.addViewInLayout(v, this.getChildCount(), new LayoutParams(
                                                                             LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        }
    }

    /**
     * Mirror of moveFirstPageToEnd: the last child is inserted at index 0, which pushes every page
     * one slot further, so currentPage is incremented to keep the same page shown, e.g. page 1 at
     * width 500 becomes page 2 at offset 1000.
     */
    public void moveLastPageToStart() {
        if (this.isShown()) {
            pendingMoveLastToStart = true;
            this.requestLayout();
        } else {
            int count = this.getChildCount();
            View v = this.getChildAt(count - 1);
            removeViewAt(count - 1);
            currentPage++;
            targetPage = -1;
            if (horizontal)
            {
                scrollPosition = currentPage * this.getWidth();
                scrollTo(scrollPosition, 0);
            }
            else
            {
                scrollPosition = currentPage * this.getHeight();
                scrollTo(0, scrollPosition);
            }
            super.addView(v, 0, new LayoutParams(LayoutParams.FILL_PARENT,
                                                 LayoutParams.FILL_PARENT));
        }
    }

    /**
     * getChildAt returns null when there are no children, in which case the pending flag stays
     * set.
     */
    private void moveLastPageToStartInLayout() {
        View v = this.getChildAt(getChildCount() - 1);
        if (v != null) {
            removeViewAt(getChildCount() - 1);
            currentPage++;
            targetPage = -1;
            if (horizontal)
            {
                scrollPosition = currentPage * this.getWidth();
                scrollTo(scrollPosition, 0);
            }
            else
            {
                scrollPosition = currentPage * this.getHeight();
                scrollTo(0, scrollPosition);
            }
            pendingMoveLastToStart = false;
            super.addViewInLayout(v, 0, new LayoutParams(LayoutParams.FILL_PARENT,
                                                         LayoutParams.FILL_PARENT));
        }
    }

    /**
     * The fling distance is 25 density-independent pixels, e.g. 50 pixels at density 2.0; the
     * paging slop and maximum fling velocity come from the platform's scaled values.
     */
    private void init() {
        Context context = getContext();
        pageScroller = new Scroller(context);
        currentPage = 0;

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledPagingTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        float density = context.getResources().getDisplayMetrics().density;
        mFlingDistance = (int) (25 * density);
    }

    @Override
    public void computeScroll() {
        // While the animation still moves, each frame copies its coordinate on the active axis
        // into scrollPosition before scrolling, and postInvalidate requests the next frame.
        if (pageScroller.computeScrollOffset())
        {
            if (horizontal)
            {
                scrollPosition = pageScroller.getCurrX();
                scrollTo(scrollPosition, 0);
            }
            else
            {
                scrollPosition = pageScroller.getCurrY();
                scrollTo(0, scrollPosition);
            }

            postInvalidate();
        }
        else if (targetPage != -1)
        {
            // Once the animation has stopped, the target is clamped to a valid child index and
            // becomes the current page, the listener is told, and targetPage is cleared so
            // dispatchDraw returns to drawing one page.
            currentPage = Math.max(0, Math.min(targetPage, getChildCount() - 1));
            if (pageScroller.isFinished())
                notifyPageSelected(currentPage);
            targetPage = -1;
        }
    }

    /**
     * The listener receives scrollPosition rather than x or y, so callers assign scrollPosition
     * before scrolling.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);

        if (scrollListener != null)
        {
            if (horizontal)
                scrollListener.onOffsetChanged(scrollPosition, 0);
            else
                scrollListener.onOffsetChanged(0, scrollPosition);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Idle means no drag and no pending animation target.
        final boolean idle = (dragState == 1 || targetPage != -1) ? false : true;

        if (idle)
        {
            // Only the current page is drawn when idle, and scrollPosition is reset to that page's
            // offset.
            View child = getChildAt(currentPage);
            if (child != null)
                drawChild(canvas, child, getDrawingTime());

            if (horizontal)
            {
                scrollPosition = currentPage * getWidth();
            }
            else
            {
                scrollPosition = currentPage * getHeight();
            }
        }
        else
        {
            final long drawingTime = getDrawingTime();

            // During an animation between neighbouring pages only those two are drawn; while
            // dragging, or when jumping over several pages, every child is drawn.
            if (targetPage >= 0 && targetPage < getChildCount()
                    && Math.abs(currentPage - targetPage) == 1)
            {
                final View currentView = getChildAt(currentPage);
                if (currentView != null)
                    drawChild(canvas, currentView, drawingTime);

                final View targetView = getChildAt(targetPage);
                if (targetView != null)
                    drawChild(canvas, targetView, drawingTime);
            }
            else
            {
                int count = getChildCount();
                for (int i = 0; i < count; i++)
                    drawChild(canvas, getChildAt(i), drawingTime);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Pending page moves run before the children are measured, so the reordered children are
        // measured and laid out in this same pass.
        if (pendingMoveLastToStart)
            moveLastPageToStartInLayout();
        if (pendingMoveFirstToEnd)
            moveFirstPageToEndInLayout();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Both dimensions must be exact because every page is given this view's own size.
        if (widthMode != MeasureSpec.EXACTLY)
            throw new IllegalStateException("ScrollView can only be used in EXACTLY mode.");

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY)
            throw new IllegalStateException("ScrollView can only be used in EXACTLY mode.");

        final int count = getChildCount();
        // Each child receives the parent's specs unchanged, so every page is exactly as large as
        // the view.
        for (int i = 0; i < count; i++)
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);

        // On the first measure the view jumps to currentPage, which setDisplayedChild may have set
        // before any size was known; e.g. page 2 at width 600 scrolls to 1200. Horizontal scroll
        // bars are disabled around the jump.
        if (mFirstLayout)
        {
            setHorizontalScrollBarEnabled(false);
            if (horizontal)
            {
                scrollPosition = MeasureSpec.getSize(widthMeasureSpec) * currentPage;
                scrollTo(scrollPosition, 0);
            }
            else
            {
                scrollPosition = MeasureSpec.getSize(heightMeasureSpec) * currentPage;
                scrollTo(0, scrollPosition);
            }
            setHorizontalScrollBarEnabled(true);
            mFirstLayout = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        // Children sit edge to edge by measured size, with GONE children taking no space; the
        // offsets used elsewhere, index times page size, match this only when every child is
        // visible and page sized.
        if (horizontal)
        {
            int childLeft = 0;
            for (int i = 0; i < count; i++)
            {
                final View child = getChildAt(i);
                if (child.getVisibility() != View.GONE)
                {
                    final int childWidth = child.getMeasuredWidth();
                    child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                    childLeft += childWidth;
                }
            }
        }
        else
        {
            int childTop = 0;
            for (int i = 0; i < count; i++)
            {
                final View child = getChildAt(i);
                if (child.getVisibility() != View.GONE)
                {
                    final int childHeight = child.getMeasuredHeight();
                    child.layout(0, childTop, child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                    childTop += childHeight;
                }
            }
        }

        // The refresh runs after the children are placed, so the offset is recomputed from the
        // final page size.
        if (pendingRefresh)
        {
            refresh();
            pendingRefresh = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With swiping disabled or fewer than two pages, events go to the default handling and no
        // drag starts.
        if (swipeDisabled)
            return super.onInterceptTouchEvent(event);

        if (getChildCount() < 2)
            return super.onInterceptTouchEvent(event);

        final int action = event.getAction();

        // Once a drag is active every move is claimed at once, without inspecting the event.
        if (action == MotionEvent.ACTION_MOVE && dragState != 0)
            return true;

        // x holds the coordinate on the active axis, the y coordinate when paging vertically.
        final float x = horizontal ? event.getX() : event.getY();

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                lastTouchX = x;
                downX = x;
                // A touch that lands while the page animation still runs starts a drag
                // immediately, so the finger takes over the moving page.
                dragState = pageScroller.isFinished() ? 0 : 1;
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
                // Release the movement when the finger lifted up
                dragState = 0;
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                final int xDiff = (int) Math.abs(x - lastTouchX);
                // Crossing the slop starts the drag and stops ancestors from intercepting the rest
                // of the gesture.
                if (xDiff > mTouchSlop)
                {
                    dragState = 1;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
        }

        // Returning true sends the remaining events of the gesture to onTouchEvent.
        return dragState != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (swipeDisabled)
            return super.onInterceptTouchEvent(event);

        // If we have only one child don't handle the event
        if (getChildCount() < 2)
            return super.onTouchEvent(event);

        // Smooth scrolling must be stopped, so the finger catches the moving page
        if (!pageScroller.isFinished())
            pageScroller.abortAnimation();

        // The tracker is created on first use and fed every event; it is recycled after a drag
        // ends with ACTION_UP.
        if (mVelocityTracker == null)
            mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);

        final int action = event.getAction();
        final float x = horizontal ? event.getX() : event.getY();

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                if (!pageScroller.isFinished())
                    pageScroller.abortAnimation();

                // Remember where the motion event started
                lastTouchX = x;
                downX = x;

                break;
            }
                
            case MotionEvent.ACTION_MOVE:
            {
                if (dragState == 1)
                {
                    // A positive delta means the finger moved toward the start of the axis, so the
                    // content scrolls forward.
                    int deltaX = (int) (lastTouchX - x);
                    lastTouchX = x;

                    // Overscroll lets the view travel up to a quarter page past either end, e.g.
                    // 200 pixels on an 800 pixel page.
                    int overscrollSpace = 0;
                    if (overscrollEnabled)
                        overscrollSpace = (horizontal ? getWidth() : getHeight()) / 4;
                    if (deltaX < 0)
                    {
                        // Backward scrolling stops at minus the overscroll space: at offset 0 with
                        // 200 overscroll, a delta of -300 scrolls only by -200.
                        int available = scrollPosition + overscrollSpace;
                        if (available > 0)
                        {
                            if (horizontal)
                            {
                                scrollBy(Math.max(-available, deltaX), 0);
                            }
                            else
                            {
                                scrollBy(0, Math.max(-available, deltaX));
                            }
                            // scrollPosition is read back from the view so it holds the offset
                            // after the step.
                            scrollPosition = horizontal ? getScrollX() : getScrollY();
                        }
                    }
                    else if (deltaX > 0)
                    {
                        View lastChild = getChildAt(getChildCount() - 1);
                        int endPosition = horizontal ? lastChild.getRight() : lastChild.getBottom();

                        // Forward room is the distance from the visible end to the last child's
                        // end plus overscroll; with three 800 pixel pages at offset 1600 that is
                        // 2400 - 1600 - 800 + 200 = 200.
                        int available = endPosition - scrollPosition
                                - (horizontal ? getWidth() : getHeight()) + overscrollSpace;
                        if (available > 0)
                        {
                            if (horizontal)
                            {
                                scrollBy(Math.min(available, deltaX), 0);
                            }
                            else
                            {
                                scrollBy(0, Math.min(available, deltaX));
                            }
                            scrollPosition = horizontal ? getScrollX() : getScrollY();
                        }
                    }
                }
                else
                {
                    // Same slop test as onInterceptTouchEvent, for gestures that reach this method
                    // without being intercepted.
                    final int xDiff = (int) Math.abs(x - lastTouchX);
                    if (xDiff > mTouchSlop)
                    {
                        dragState = 1;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }

                break;
            }
                
            case MotionEvent.ACTION_UP:
            {
                if (dragState == 1)
                {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity in pixels per second, capped at the platform maximum.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocity;
                    if (horizontal)
                    {
                        velocity = (int) velocityTracker.getXVelocity();
                    }
                    else
                    {
                        velocity = (int) velocityTracker.getYVelocity();
                    }
                    // Positive distance means the finger moved toward the end of the axis, which
                    // pages back. Either the distance past mFlingDistance or a speed beyond 500
                    // pixels per second is enough; at the first or last page, or after a short
                    // slow swipe, the view snaps to the nearest page instead.
                    final float swipeDistance = x - downX;
                    // Check if the flick
                    // is long enough or fast enough
                    if ((swipeDistance > mFlingDistance || velocity > 500)
                            && currentPage > 0)
                    {
                        // Fling hard enough to move left
                        smoothScrollToPage(currentPage - 1);
                    }
                    else if ((swipeDistance < -mFlingDistance || velocity < -500)
                            && currentPage < getChildCount() - 1)
                    {
                        // Fling hard enough to move right
                        smoothScrollToPage(currentPage + 1);
                    }
                    else
                    {
                        snapToNearestPage();
                    }

                    if (mVelocityTracker != null)
                    {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                }

                // The drag state is reset on every ACTION_UP, whether or not a drag was active.
                dragState = 0;
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            {
                // Abort the scrolling movement
                dragState = 0;
                break;
            }
            
        }

        return true;
    }

    private void snapToNearestPage() {
        // Rounds to the nearest page: at width 800 an offset of 1300 gives (1300 + 400) / 800 = 2,
        // and an overscroll offset of -150 gives 250 / 800 = 0.
        final int pageWidth = horizontal ? this.getWidth() : this.getHeight();
        int whichPage = (scrollPosition + (pageWidth / 2)) / pageWidth;
        smoothScrollToPage(whichPage);
    }

    /** Index of the child currently displayed. */
    public int getDisplayedChild() {
        return currentPage;
    }

    /** Starts a smooth transition to the specified item. */
    public void smoothScrollToPage(int whichPage) {
        // Requests made while an animation is running are ignored.
        if (pageScroller.isFinished())
        {
            // Clamping keeps the target a valid child index.
            whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
            final int pageDelta = Math.abs(whichPage - currentPage);
            targetPage = whichPage;

            // The scroll starts from scrollPosition, so a partly dragged page animates from where
            // it was released.
            final int targetPosition = (horizontal ? getWidth() : getHeight()) * whichPage;
            final int xDelta = targetPosition - scrollPosition;
            // Duration grows with distance: 250 ms per page plus 250, so a jump of two pages takes
            // 750 ms.
            int duration = (pageDelta + 1) * 250;
            if (!pageScroller.isFinished())
                pageScroller.abortAnimation();
            if (horizontal)
            {
                pageScroller.startScroll(scrollPosition, 0, xDelta, 0, duration);
            }
            else
            {
                pageScroller.startScroll(0, scrollPosition, 0, xDelta, duration);
            }
            invalidate();
        }
    }

    private void notifyPageSelected(int index) {
        // Indexes outside the children are ignored, and any exception thrown by the listener is
        // printed and dropped so it cannot break scrolling or drawing.
        if (index >= 0 && index <= getChildCount() - 1)
        {
            if (childSelectedListener != null)
            {
                try {
                    childSelectedListener.onIndexChanged(index);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    /** Displays the item at the specified position. */
    public void setDisplayedChild(int whichPage) {
        // Jumps without animation: a running animation is stopped and the pending target dropped,
        // so computeScroll does not override the new page. whichPage is not clamped, but the
        // listener is only told about a valid index. Before the first layout the size is 0 and so
        // is the offset; the first onMeasure then scrolls to the page.
        if (!pageScroller.isFinished())
            pageScroller.abortAnimation();

        currentPage = whichPage;
        targetPage = -1;
        scrollPosition = (horizontal ? getWidth() : getHeight()) * whichPage;
        if (horizontal)
        {
            scrollTo(scrollPosition, 0);
        }
        else
        {
            scrollTo(0, scrollPosition);
        }
        postInvalidate();
        notifyPageSelected(whichPage);
    }

    /** Scrolls back to the start of the current page. */
    public void refresh() {
        // Keeps currentPage and re-aligns the offset to it, undoing a partial drag or a stale
        // offset after a size change.
        final int whichPage = currentPage;
        scrollPosition = (horizontal ? getWidth() : getHeight()) * whichPage;
        if (horizontal)
        {
            scrollTo(scrollPosition, 0);
        }
        else
        {
            scrollTo(0, scrollPosition);
        }
    }

    /** Marks the view for refresh after the next layout operation completes. */
    public void scheduleRefresh() {
        // forceLayout only flags this view; the refresh runs at the end of the next onLayout that
        // reaches it.
        pendingRefresh = true;
        forceLayout();
    }

    /** True while a scroll animation runs or the user is dragging. */
    public boolean isBusy() {
        return !pageScroller.isFinished() || dragState == 1;
    }
}

package com.soltato.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltato.reader.R;
import com.soltato.reader.AppSettings;
import com.soltato.reader.model.Article;
import com.soltato.reader.util.HtmlUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

/*
 * This is a custom view substclass that displays a set of Model items in a magazine layout
 * fit to the available space on screen. The magazine layout dynamically determines the placement
 * and size of items as well as the number of items shown on a given page.
 */
public class ItemsMagazineView extends FrameLayout {

	// true size of data set
	private int totalItems = 0;
	
	// collection of all articles loaded
	private ArrayList<Article> mItems = new ArrayList<Article>();
	
	// information about pages displayed
	ArrayList<PageInfo> pages = new ArrayList<PageInfo>();
	
	// starting offset of pages in view flipper
	int pageOffset = 0;
	
	// listener for requesting items asynchronously
	private ItemRequestListener itemRequestListener = null;
	
	// listener for handing an click event
	ItemClickListener itemSelectedListener = null;
	
	// listener for handling primary action events
	ItemActionClickListener itemActionListener = null;
	
	// page flip transition
	PageChangeListener pageChangedListener = null;
	
	// vertical slide up / down gestures
    private PageSwipeListener pageSwipeListener = null;

	// limits for number of items show on each page
	private int minItemsPerPage = 3;
	/**
	 * Setters keep this at least minItemsPerPage, so the random page size range in appendItems is
	 * never empty.
	 */
	private int maxItemsPerPage = 8;
	
	// scroll behavior and parameters
	private VelocityTracker mVelocityTracker;
    private int mTouchSlop = 0;
    private int mMaximumVelocity;
    private float lastTouchPosition = 0;
    
    // random number to use in spacing out items inside pages
    private Random random = new Random();
    
    // whether or not to show borders around individual items
    private boolean showBorders = true;
    
	// listener for updating the scroll state
	protected OffsetListener scrollListener = new MagazineScrollListener(this);
	PageInfo currentPage = null;
	
	// views used for page display
    ScrollView pageView;

    // views used for loading and empty state
    private ProgressBar progressBar;
    private TextView emptyView;
	
	// helps the MagazineView with managing item clicks
    private IndexListener childSelectedListener = new PageScrollShifter(this);
    private OnClickListener itemClickListener = new ItemClickForwarder(this);
    private OnClickListener primaryActionListener = new PrimaryActionClickForwarder(this);
    private OnClickListener secondaryActionListener = new SecondaryActionClickForwarder(this);

	/**
	 * Create an ItemsMagazineView in xml
	 * @param context
	 * @param attrs
	 */
	public ItemsMagazineView(Context context, AttributeSet attrs) {
		// The platform scroll view style is the default, which the scroll bar setup at the end of
		// the constructor relies on.
		super(context, attrs, android.R.attr.scrollViewStyle);

		// use fewer items per page on narrow screens
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Width in dp, e.g. 1080 px at density 3.0 gives 360 dp, which counts as a phone and
		// lowers the page maximum to 6.
		int widthDp = (int)(metrics.widthPixels / metrics.density);
		boolean isSmartPhone = widthDp <= 600;
		if(isSmartPhone) {
			maxItemsPerPage = 6;
		}
		
        // scrolling behavior
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // The paging slop, not the plain touch slop, decides when a drag is taken away from the
        // cells in onInterceptTouchEvent.
        mTouchSlop = configuration.getScaledPagingTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

		// create the pageView used to handle flipping between pages
        pageView = new ScrollView(context, null);
        // Direction 0 makes the touch handlers read the Y axis; any other value makes them read X.
        pageView.setDirection(0);
        pageView.setOnChildSelectedListener(childSelectedListener);
        pageView.setOnScrollListener(scrollListener);
        addView(pageView);
        
        // add a progress bar for displaying a loading state
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        addView(progressBar);
        // addView gave the child default FrameLayout params, so they can be changed in place to
        // center it.
        LayoutParams params = (LayoutParams)progressBar.getLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        
        // add an empty text view for displaying an empty state
        emptyView = new TextView(context);
        emptyView.setVisibility(View.GONE);
        emptyView.setText(context.getString(R.string.no_items));
        addView(emptyView);
        params = (LayoutParams)emptyView.getLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        
        // scrolling view properties
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(true);
        setHorizontalFadingEdgeEnabled(false);
        setWillNotDraw(false);
	}
	
	/**
	 * Create an ItemsMagazineView in java
	 * @param context
	 */
	public ItemsMagazineView(Context context) {
		this(context, null);
	}
	
	public void setDirection(int direction) {
		pageView.setDirection(direction);
	}
	
	/**
	 * Gets the minimum number of items shown on a page
	 */
	public int getMinItemsPerPage() {
		return minItemsPerPage;
	}
	
	/**
	 * Sets the minimum number of items shown on a page
	 * @param minCount The minimum number of items
	 */
	public void setMinItemsPerPage(int minCount) {
		minItemsPerPage = minCount;
		// Raising the minimum also raises the maximum, so min never exceeds max.
		maxItemsPerPage = Math.max(maxItemsPerPage, minItemsPerPage);
	}
	
	/**
	 * Gets the maximum number of items shown on a page
	 */
	public int getMaxItemsPerPage() {
		return maxItemsPerPage;
	}
	
	/**
	 * Sets the maximum number of items shown on a page
	 * @param maxCount The maximum number of items
	 */
	public void setMaxItemsPerPage(int maxCount) {
		// A maximum below the current minimum is clamped up to the minimum.
		maxItemsPerPage = Math.max(maxCount, minItemsPerPage);
	}
	
	/**
	 * If the ItemsMagazineView shows a border around each item or not.
	 * @param show True to show item borders, false to hide them.
	 */
	public void setShowBorders(boolean show) {
		showBorders = show;
	}

	/**
	 * Sets a listener that is notified when an item is selected. 
	 * @param listener The OnItemSelectedListener called.
	 */
	public void setOnItemSelectedListener(ItemClickListener listener) {
		itemSelectedListener = listener;
	}
	
	/**
	 * Sets a listener that is asked for more items when the end of the loaded items is reached.
	 * @param listener The OnRequestItemListener called.
	 */
	public void setOnRequestItemsListener(ItemRequestListener listener) {
		itemRequestListener = listener;
	}
	
	/**
	 * Sets a listener that is notified when the primary action user interface element is clicked
	 * @param listener The ItemActionClickListener that listens for clicks.
	 */
	public void setOnItemActionClickListener(ItemActionClickListener listener) {
		itemActionListener = listener;
	}
	
	/**
	 * Sets a listener that is notified when the current page changes.
	 * @param listener The PageChangeListener that listens for new pages being shown. 
	 */
	public void setOnPageChangedListener(PageChangeListener listener) {
		pageChangedListener = listener;
	}

	/**
	 * Sets a listener that is notified when the current page changes as a result of a page swipe (up or down)
	 * @param listener The PageSwipeListener that listens for user swiping up or down
	 */
	public void setOnPageSwipeListener(PageSwipeListener listener) {
		pageSwipeListener = listener;
	}
	
	/**
	 * Sets the total number of unique items expected in the data set. This is used for computing the scroll range.
	 * @param totalItems The number of total items in the data set.
	 */
	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}
	
	/**
	 * Displays the loading state view 
	 */
	public void showLoading() {
		// display the progress bar
        pageView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Displays the empty state view 
	 * @param stringID The message to display when we are empty
	 */
	public void showEmptyMessage(int stringID) {
		// display the message
        pageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        emptyView.setText(stringID);
        emptyView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Displays the pages and hides any loading and empty states 
	 */
	public void showPages() {
		// display the page list and hide the progress bar
        pageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
	}
	
	/**
	 * Appends new items in the data set and flips to the first added set.
	 * @param newItems ArrayList containing a list of new items to append to the data set.
	 */
	public void appendItems(ArrayList newItems) {
		// clear the image URL of the new articles if images are not displayed
        if(!AppSettings.isDisplayImages()) {
			// This changes the caller's articles. computeCellWeight gives a cell extra weight only
			// when imageUrl is set, so cells are smaller when images are off.
			for (Iterator iterator = newItems.iterator(); iterator.hasNext();) {
				Article a = (Article)iterator.next();
				a.imageUrl = null;
			}
		}

		// append the new items returned to the list
		mItems.addAll(newItems);

		// now determine how these items are split up between pages
		int count = mItems.size();
		// Index of the last existing page, or -1 when there are none. New pages start right after
		// the items it covers.
		int added = pages.size() - 1;
		int startAt = 0;
		if (added >= 0) {
			PageInfo lastPage = pages.get(added);
			startAt = lastPage.index + lastPage.count;
		}

		// Now the index of the first new page, so 0 means this is the first batch.
		added++;
		while (startAt < count) {
			// get the next page
			PageInfo pi = new PageInfo();
			pi.index = startAt;

			// determine how many items will be included on this page based on min and max items
			float weight = 1.0f / maxItemsPerPage;
			// Uniform in [min, max]. With min 3 and max 6 this gives 3, 4, 5 or 6.
			pi.count = minItemsPerPage + random.nextInt((maxItemsPerPage - minItemsPerPage) + 1);

			// a page with a single item takes a second one unless that item's cell is large
			if (pi.count == 1) {
				// compute the size of the single cell
				float cellWeight = computeCellWeight(mItems.get(pi.index), weight);
				// Only reachable when min is 1. The item's weight is 1x, 2x or 2.5x the base, so
				// it stays alone only when it has an image and long content.
				if (2 * weight >= cellWeight) {
					pi.count++;
				}
			}

			// clock in the count of items into the start position for the next page
			startAt = pi.index + pi.count;

			// if the last page contains less than the minimum number articles, recompute 
			// the page sizes so it does
			int remaining = count - startAt;
			// Example with min 3, max 8 and 10 items: a first page of 8 leaves 2, so the pages
			// become 5 and 5. A negative remaining means the random count ran past the loaded
			// items. Adding pi.count back then gives the true number left.
			if (remaining < minItemsPerPage) {
				// total number of articles left
				remaining += pi.count;

				// try to split them evenly between two pages
				int halfRemaining = remaining / 2;
				if (halfRemaining >= minItemsPerPage) {
					pi.count = halfRemaining; 
					startAt = pi.index + pi.count;
				} else {
					// if not, see if we can pull them all into one page. Otherwise,
					// we will have to let the next page pick up the slack.
					if (remaining <= maxItemsPerPage) {
						pi.count = remaining; 
						startAt = pi.index + pi.count;
					}
				}
			}

			// only add the page if it has items on it
			if (pi.count > 0) {
				pages.add(pi);
			}
		}

		// display the new pages added
		if (added == 0) {
			// On the first batch only page 0 is built. Later batches attach the next page only if
			// the user idles on the last attached page, because that page could not be followed
			// before.
			addPage(added);
			pageView.requestLayout();
			pageView.setDisplayedChild(0);
			pageOffset = 0;
		} else if (!pageView.isBusy() && pageView.getDisplayedChild() == pageView.getChildCount() - 1) {
			childSelectedListener.onIndexChanged(pageView.getDisplayedChild());
		}
		
		// be sure we've got the pages view displayed
		showPages();
	}
	
	/**
	 * Returns the number of items bound to this view.
	 * @return The number of loaded items in the view.
	 */
	public int getItemCount() {
		return mItems.size();
	}
	
	/**
	 * Gets the item for the specified zero base position in the dataset.
	 * If the position is past the loaded items, more items are requested and null is returned.
	 * @param position Zero base position in the dataset of the desired item.
	 * @return The items requested or null.
	 */
	public Article getItem(int position) {
		Article item = null;
		// Past the end, more items are requested using the last loaded item, and null is always
		// returned, even after the request.
		if (position > mItems.size() - 1) {
			if (itemRequestListener != null && mItems.size() > 0) {
				item = mItems.get(mItems.size() - 1);
				itemRequestListener.onItemsRequested(item);
			}
			item = null;
		} else if (position >= 0) {
			item = mItems.get(position);
		}
		return item;
	}
	
	/**
	 * Gets all currently bound items
	 * @return The items list.
	 */
	public ArrayList getItems() {
		// This is the live backing list, not a copy.
		return mItems;
	}
	
	public ArrayList getPageItems(int pageIndex) {
		ArrayList pageItems;
		if(pageIndex >= 0 && pageIndex < pages.size()) {
			PageInfo pi = pages.get(pageIndex);
			// Copying the sublist keeps callers from changing mItems through the view.
			pageItems = new ArrayList(mItems.subList(pi.index, pi.index + pi.count));
		} else {
			pageItems = new ArrayList();
		}
		return pageItems;
	}
	
	/**
	 * Clears any bound items and all pages from the view.
	 */
	public void clearItems() {
		mItems.clear();
		pages.clear();
		pageOffset = 0;
		// Only page views and data are dropped. Listeners, limits and totalItems stay as they are.
		pageView.removeAllViews();
	}
	
	/**
	 * Refreshes the data on all visible pages, effectively forcing an update to 
	 * the user interface
	 */
	public void refreshVisiblePages() {
		int pageCount = pageView.getChildCount();
		// Attached pages are pageOffset through pageOffset + childCount - 1 in the pages list.
		for (int i = pageOffset; i < pageOffset + pageCount; i++) {
			refreshPage(i);
		}
	}
	
	/**
	 * Refreshes the data on all visible pages containing any of the specified item IDs. This
	 * is generally used for forcing an update to the user interface
	 */
	public void refreshPagesContaining(HashSet articleIDs) {
		int pageCount = pageView.getChildCount();
		for (int i = pageOffset; i < pageOffset + pageCount; i++) {
			boolean match = false;
			PageInfo page = pages.get(i);
			for (int itemIndex = page.index; itemIndex < page.index + page.count; itemIndex++) {
				if (itemIndex >= 0 && itemIndex < mItems.size()) {
					Article item = mItems.get(itemIndex);
					if (articleIDs.contains(item.id)) {
						match = true;
						break;
					}
				}
			}

			if(match) {
				refreshPage(i);
			}
		}
	}

	/**
	 * Updates the read and flagged state of the provided item and refreshes its cell if visible.
	 * @param item The article to update
	 */
	public void refreshItem(Article item) {
		// Get the data based on what's on screen
		int firstIndex = 0;
		int lastIndex = mItems.size();
		// The search is narrowed to the attached pages only when pageOffset is not the last page.
		// Otherwise every loaded item is scanned.
		if(pageOffset >= 0 && pageOffset < pages.size() - 1) {
			PageInfo pi = pages.get(pageOffset);
			firstIndex = pi.index;
			pi = pages.get(pageOffset + pageView.getChildCount() - 1);
			lastIndex = pi.index + pi.count;
		}

		// find the item in the loaded articles
		for(int i = firstIndex; i < lastIndex; i++) {
			Article viewItem = mItems.get(i);
			if(viewItem.equals(item)) {
				viewItem.readState = item.readState;
				viewItem.flagged = item.flagged;

				// refresh the visible pages
				int pageIndex = findPageIndex(i);
				if (pageIndex != -1) {
					MagazineLayoutView pageView = getPageView(pageIndex);
					if (pageView != null) {
						WeightedView[] cells = pageView.getCells();
						for (int c = 0; c < cells.length; c++) {
							MagazineCell cell = (MagazineCell)cells[c].view;
							if (cell.getItem().equals(viewItem)) {
								// does the currently displayed item match the refreshed item?
								cell.refresh();
							}
						}
					}
				}
				
				// Only the first item equal to the argument is updated.
				break;
			}
		}
	}
	
	/**
	 * Looks for an item with a matching ID in the view and returns it as an index
	 */
	public int indexOfId(int itemID) {
		int count = mItems.size();
		for(int i = 0; i < count; i++) {
			if(mItems.get(i).id == itemID) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Sets the current (zero base) position of the selected item
	 * @param position The index of the item to display
	 */
	public void setSelection(int position) {
		int pageIndex = findPageIndex(position);
		if (pageIndex != -1) {
			showPage(pageIndex);
		}
	}
	
	/**
	 * Gets an object that saves the state of the view. This object is used for restoreing the view
	 * (like on orientation change)
	 * @return The PageGroup object to use for saving the view's state
	 */
	public Object saveState() {
		PageGroup currentPages = new PageGroup();
		// The state object shares mItems and pages with the view. Changes to either show up in
		// both until restoreState swaps them.
		currentPages.items = mItems;
		currentPages.pages = pages;
		int childCount = pageView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			// Each attached page's current layout is stored in its PageInfo so fillPage can reuse
			// it after restore.
			PageInfo pi = (PageInfo) currentPages.pages.get(pageOffset + i);
			MagazineLayoutView mlv = (MagazineLayoutView) pageView.getChildAt(i);
			pi.layout = mlv.getLayout();
		}
		currentPages.startIndex = getCurrentPage();
		currentPages.orientation = getContext().getResources().getConfiguration().orientation;
		return currentPages;
	}
	
	/**
	 * Restores the view state using the provided object. This object is typically used after changing the orientation or 
	 * reshowing the view.
	 * @param state The PageGroup object to use for restorting the view's state
	 */
	public void restoreState(Object state) {
		PageGroup currentPages = (PageGroup)state;
		mItems = currentPages.items;
		pages = currentPages.pages;
		// Negative startIndex with pages present falls back to the first page. With no pages
		// nothing is shown.
		if (currentPages.startIndex < 0 && pages != null && pages.size() > 0) {
			currentPages.startIndex = 0;
		}

		if (currentPages.startIndex >= 0) {
			showPage(currentPages.startIndex);
		}
	}
	
	/**
	 * Gets a collection of the visible items
	 * @return An ArrayList of the currently visible items, useful for retrieving selected or visible items
	 */
	public ArrayList getVisibleItems() {
		int pageIndex = getCurrentPage();
		ArrayList pageItems;
		if(pageIndex >= 0 && pageIndex < pages.size()) {
			PageInfo pi = pages.get(pageIndex);
			pageItems = new ArrayList(mItems.subList(pi.index, pi.index + pi.count));
		} else {
			pageItems = new ArrayList();
		}
		return pageItems;
	}
	
	/**
	 * Returns the index of the currently displayed page
	 * @return Zero based page index
	 */
	public int getCurrentPage() {
		// pageOffset maps the view's child index to an index in the pages list.
		return pageOffset + pageView.getDisplayedChild();
	}
	
	/**
	 * Calculates the size of a cell in a magazine page
	 */
	protected float computeCellWeight(Article article, float weight) {
		// Example with base 0.125: 0.125 alone, 0.25 with an image, and 0.3125 with an image and
		// over 1000 characters of text.
		float cellWeight = weight;
		if (article.imageUrl != null) {
			cellWeight += weight;
		}
		
		// long articles get more space
		String preview = HtmlUtils.htmlToText(article.content);
		if (preview != null && preview.length() > 1000) {
			cellWeight += weight / 2;
		}
		
		return cellWeight;
	}
	
	/**
	 * Adds a new page to the view
	 * @param pageNumber The page number
	 */
	final void addPage(int pageNumber) {
		// A page number past the last built page asks for more items instead of adding a view.
		if (pageNumber >= 0) {
			if (pageNumber < pages.size()) {
				// create the page view
				PageInfo pi = pages.get(pageNumber);
				MagazineLayoutView pageView = createPageView(pi);
				this.pageView.addView(pageView);
			} else if (itemRequestListener != null && mItems.size() > 0) {
				itemRequestListener.onItemsRequested(mItems.get(mItems.size() - 1));
			}
		}
	}

	/**
	 * Refreshes the specified page
	 * @param position
	 */
	private void refreshPage(int position) {
		MagazineLayoutView pageView = getPageView(position);
		if (pageView != null) {
			WeightedView[] cells = pageView.getCells();
			for (int i = 0; i < cells.length; i++) {
				MagazineCell cell = (MagazineCell) cells[i].view;
				cell.refresh();
			}
		}
	}

	/**
	 * Finds the index of the page containing the specified item
	 * @param articleIndex
	 */
	private int findPageIndex(int articleIndex) {
		for (int i = 0, count = pages.size(); i < count; i++) {
			PageInfo page = pages.get(i);
			if (page.index <= articleIndex && articleIndex < page.index + page.count) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Gets the PageView instance displaying the specified index
	 * @param pageIndex
	 * @return PageView currently displaying the specified index or null
	 */
	private MagazineLayoutView getPageView(int pageIndex) {
		// only pages currently attached to the page view are returned
		if (pageOffset <= pageIndex && pageIndex < pageOffset + pageView.getChildCount()) {
			return (MagazineLayoutView) pageView.getChildAt(pageIndex - pageOffset);
		} else {
			return null;
		}
	}

	/**
	 * Displays the page at the provided index
	 * @param pageIndex
	 */
	private void showPage(int pageIndex) {
		// see if we need to handle a new page being shown
		if (pageOffset <= pageIndex && pageIndex < pageOffset + pageView.getChildCount()) {
			// current page is shown
			int position = pageIndex - pageOffset;
			if(pageView.getDisplayedChild() != position) {
				pageView.setDisplayedChild(position);
			}
		} else {
			// get the new page to show
			this.pageView.removeAllViews();
			// The window is rebuilt from scratch: the previous page (only when pageIndex > 1),
			// then the target. Showing the last child displays the target.
			pageOffset = pageIndex;
			if (pageOffset > 1) {
				addPage(pageOffset - 1);
				pageOffset--;
			}
			
			addPage(pageIndex);
			pageView.requestLayout();
			pageView.setDisplayedChild(pageView.getChildCount() - 1);
		}
	}

	/**
	 * Creates an instance of a MagazineLayoutView to handle the display of the specified page
	 * @param page
	 * @return
	 */
	private MagazineLayoutView createPageView(PageInfo page) {
		MagazineLayoutView pageView = new MagazineLayoutView(getContext());
		fillPage(page, pageView);
		return pageView;
	}

	/**
	 * Fills the page view with items and actions
	 * @param page the page to use to load the view
	 * @param pageView the MagazineLayoutView to populate
	 */
	void fillPage(PageInfo page, MagazineLayoutView pageView) {
		pageView.setShowBorders(showBorders);
		
		// attach data
		WeightedView[] items = new WeightedView[page.count];
		// Here the base weight is 1 / the page's own count, not 1 / maxItemsPerPage as in
		// appendItems, so cells are weighed relative to their page.
		float weight = 1.0f / items.length;
		for (int i = 0; i < items.length; i++) {
			Article article = mItems.get(page.index + i);
			MagazineCell cell = new MagazineCell(getContext());
			cell.setItem(article);
			cell.setOnClickListener(itemClickListener);
			cell.setOnPrimaryActionClickListener(primaryActionListener);
			cell.setOnSecondaryActionClickListener(secondaryActionListener);
			items[i] = new WeightedView();
			items[i].view = cell;
			items[i].weight = computeCellWeight(article, weight);
		}
		pageView.setLayout(page.layout);
		pageView.setCells(items);
		
		// see if this page is the last page
		if(page.index + page.count == mItems.size() && itemRequestListener != null) {
			itemRequestListener.onItemsRequested(mItems.get(mItems.size()-1));
		}
	}
	
	/**
	 * Gets the index of the article in the view
	 */
	final int indexOfItem(Article article) {
		for(int i = 0, count = mItems.size(); i < count; i++) {
			if(article.equals(mItems.get(i))) {
				return i;
			}
		}
		
		return -1;
	}
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        boolean intercept = false;
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
            	int yDeltaPosition;
        		// Distance along the paging axis since ACTION_DOWN.
        		float pixelY = pageView.getDirection() == 0 ? ev.getY() : ev.getX();
        		yDeltaPosition = (int) Math.abs(pixelY - lastTouchPosition);
        		
        		// start scrolling based on the mTouchSlop
        		if (yDeltaPosition > mTouchSlop) {
                	intercept = true;
        		}
                
                break;
            }
            case MotionEvent.ACTION_DOWN: {
        		float pixelY = pageView.getDirection() == 0 ? ev.getY() : ev.getX();
        		lastTouchPosition = pixelY;
                break;
            }
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        boolean handled = false;
        // Obtained lazily for each gesture and recycled on ACTION_UP.
        if(mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (action) {
        case MotionEvent.ACTION_DOWN: {
    		float pixelY = pageView.getDirection() == 0 ? ev.getY() : ev.getX();
    		lastTouchPosition = pixelY;
            break;
        }
        case MotionEvent.ACTION_UP:
            final VelocityTracker velocityTracker = mVelocityTracker;
            // Units of 1000 give pixels per second, capped at the system fling maximum.
            velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

            int velocity;
            if(pageView.getDirection() == 0) {
            	velocity = (int)velocityTracker.getYVelocity(); 
            } else {
            	velocity = (int)velocityTracker.getXVelocity(); 
            }
            
            // Flings faster than 500 px/s report a swipe. Positive velocity (down or right) passes
            // false, negative passes true. Slower releases report nothing.
            if (velocity > 500) {
				if(pageSwipeListener != null) {
					pageSwipeListener.onPageSwiped(getCurrentPage(), false);
				}
            } else if(velocity < -500) {
				if(pageSwipeListener != null) {
					pageSwipeListener.onPageSwiped(getCurrentPage(), true);
				}
            }
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            break;
        }
        return handled;
    }

	@Override
	protected int computeHorizontalScrollRange() {
		// The scroll bar is measured in items, and the range is never smaller than what is already
		// loaded.
		return Math.max(totalItems, mItems != null ? mItems.size() : 0);
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		// Offset and extent are the current page's first item index and item count, so the thumb
		// spans that page's items.
		return currentPage != null ? currentPage.index : 0;
	}

	@Override
	protected int computeHorizontalScrollExtent() {
		return currentPage != null ? currentPage.count : 0;
	}
	
	@Override
	protected int computeVerticalScrollRange() {
		return Math.max(totalItems, mItems != null ? mItems.size() : 0);
	}

	@Override
	protected int computeVerticalScrollOffset() {
		return currentPage != null ? currentPage.index : 0;
	}

	@Override
	protected int computeVerticalScrollExtent() {
		return currentPage != null ? currentPage.count : 0;
	}

	@Override
	protected boolean awakenScrollBars() {
		return super.awakenScrollBars();
	}
}

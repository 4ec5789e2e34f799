/*
 * Lists the articles of one tag or feed in a paged horizontal grid and serves them by position
 * through `ItemCallbacks`. Loads come from the application's connection mode in three task slots:
 * `itemsTask` for the first page or the page around a chosen item, `secondaryTask` for the page
 * after the last bound item, and `countTask` for the count. A non-null slot blocks a second load
 * of its kind until it is reset to null, and `cancelLoads` resets all three. Selecting an article,
 * through the grid, `ItemCallbacks` or previous/next, marks it read and may queue a `SyncJob`.
 */
package com.soltato.reader;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.soltato.reader.adapter.GridArticleAdapter;
import com.soltato.reader.adapter.ArticleActionListener;
import com.soltato.reader.adapter.LoadMoreListener;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.model.Article;
import com.soltato.reader.model.SyncJob;
import com.soltato.reader.task.CountListener;
import com.soltato.reader.task.CountTask;
import com.soltato.reader.task.LoadListener;
import com.soltato.reader.task.PagedLoadTask;
import com.soltato.reader.task.SyncJobTask;
import com.soltato.reader.task.TaskExecutor;
import com.soltato.reader.util.DensityUtils;
import com.soltato.widget.HorizontalGridView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GridItemsFragment extends Fragment implements ItemCallbacks, ArticleActionListener {
	
	private HorizontalGridView gridView;
	private View emptyView;
	private View loadingView;

	/**
	 * -1 means no tag, feed or selected item.
	 */
	int tagId = -1;
	int feedId = -1;
	int selectedItemId = -1;
	/**
	 * Set in `onCreateView`; it is the size of every load request.
	 */
	int pageSize;

	GridArticleAdapter itemsAdapter;
	ItemListener selectionListener = null;
	
	boolean autoLoad = true;

	CountTask countTask;
	PagedLoadTask secondaryTask;	
	PagedLoadTask itemsTask;

	/**
	 * Settings snapshot used by `onResume` to detect changed cell actions.
	 */
	private int lastPrimaryAction;
	private int lastSecondaryAction;

	private AdapterView.OnItemClickListener itemClickListener = new GridItemClickListener(this);
	
	LoadMoreListener adapterListener = new GridLoadMoreListener(this);

	private LoadListener firstPageCallback = new RefreshLoadCallback(this);

	private LoadListener nextPageCallback = new OlderItemsLoadCallback(this);

	private LoadListener selectCallback = new InitialLoadCallback(this);
	
	private CountListener loaderCallback = new GridCountListener(this);
	
	public GridItemsFragment() {		
		// The connection mode is reset whenever a new grid fragment is made.
		Application.getInstance().getConnectionMode().reset();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.grid_items, null);
		gridView = (HorizontalGridView)rootView.findViewById(R.id.grid);
		
		Resources res = getResources();
		int columns = res.getInteger(R.integer.grid_columns);
		int rows = res.getInteger(R.integer.grid_rows);
		// Three screens of cells per load; for example, 2 rows by 4 columns gives 24 items.
		this.pageSize = rows * 3 * columns;
		
		gridView.setColumns(columns);
		gridView.setRows(rows);
		gridView.setVerticalSpacing(5);
		gridView.setHorizontalSpacing(5);

		emptyView = rootView.findViewById(R.id.empty);
		loadingView = rootView.findViewById(R.id.loading);
		
		itemsAdapter = new GridArticleAdapter(getActivity());
		itemsAdapter.setOnItemClickListener(itemClickListener);
		itemsAdapter.setActionListener(this);
		gridView.setListAdapter(itemsAdapter);
		
		this.lastPrimaryAction = AppSettings.getPrimaryItemAction();
		this.lastSecondaryAction = AppSettings.getSecondaryItemAction();
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		int primaryAction = AppSettings.getPrimaryItemAction();
		int secondaryAction = AppSettings.getSecondaryItemAction();

		if (primaryAction != this.lastPrimaryAction || secondaryAction != this.lastSecondaryAction) {
			this.lastPrimaryAction = primaryAction;
			this.lastSecondaryAction  = secondaryAction;
			// Invalidated so every cell redraws with the new action icons.
			itemsAdapter.notifyDataSetInvalidated();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears all load slots so no task started here keeps a place after the fragment is gone.
		cancelLoads();
	}
	
	public void setSelectionListener(ItemListener listener) {
		this.selectionListener = listener;
	}

	public Object saveState() {
        GridState state = new GridState();
		// GridState fields are reused: firstVisible holds tagId, lastVisible feedId,
		// pendingScrollPosition selectedItemId. restoreState reads the same mapping.
		state.firstVisible = tagId;
		state.lastVisible = feedId;
		state.pendingScrollPosition = selectedItemId;
		// The adapter's list is stored, and `restoreState` adds it back into a new adapter.
		state.items = itemsAdapter.getItems();
		return state;
	}

	public void restoreState(Object pageInfo) {

        GridState state = (GridState)pageInfo;

		tagId = state.firstVisible;
		feedId = state.lastVisible;
		selectedItemId = state.pendingScrollPosition;

		if (state.items != null) {
			itemsAdapter.addItems(state.items);
		}

		if (selectedItemId != -1) {
		}
	}
	
	public void setFeed(int tagId, int feedId) {
		// The list is cleared only for a different tag or feed. For the same one, `refresh` loads
		// nothing while items remain.
		if (this.tagId != tagId || this.feedId != feedId) {
			cancelLoads();
			// Clean existing list
			itemsAdapter.clear();
		}
		this.tagId = tagId;
		this.feedId = feedId;			
		this.autoLoad = true;			
		this.refresh();
	}
	
	/**
	 * `selectedItemId` is kept even when the connection mode has no such item, in which case
	 * nothing is loaded.
	 */
	public void selectItem(int tagId, int feedId, int itemId) {
		
		// Clean any existing operations
		cancelLoads();
		
		this.tagId = tagId;
		this.feedId = feedId;
		
		// Remember the selected item for further reference 
		selectedItemId = itemId;

		{
			Application app = Application.getInstance();
			Article selectedItem = app.getConnectionMode().getItem(itemId);
			if (selectedItem != null) {
				autoLoad =false;
				// Load the page of the selected item
				loadItemPage(selectedItem);
			}
		}
	}

	/**
	 * Clearing first makes `refresh` see an empty adapter and load again.
	 */
	public void reload() {
		this.autoLoad = false;
		itemsAdapter.clear();
		this.refresh();
	}
	
	public void refresh() {
		// Loads only into an empty grid; a null last item asks for the first page.
		if (itemsAdapter.getCount() == 0) {
			loadPage(null);
			loadItemCount();
		}
	}
	
	public ArrayList getItems() {
		return itemsAdapter.getItems();
	}
	
	/**
	 * Returns the whole adapter list, the same as `getItems`.
	 */
	public ArrayList getVisibleItems() {
		return itemsAdapter.getItems();
	}
	
	public void clearSelectedItem() {
		selectedItemId = -1;
  	}

	/**
	 * Items are matched by `externalId`; read ids win over unread ids. The adapter is notified
	 * only if some item changed.
	 */
	public void updateReadState(Set readIds, Set unreadIds) {
    	ArrayList currentItems = itemsAdapter.getItems();
    	
    	boolean changed = false;
    	HashSet processedIds = new HashSet();
	    for (Article item : (ArrayList<Article>)currentItems) {
	    	if (readIds.contains(item.externalId)) {
	    		item.readState = 1;
	    		processedIds.add(item.id);
	    		changed = true;
	    	} else if (unreadIds.contains(item.externalId)) {
	    		item.readState = 0;
	    		processedIds.add(item.id);
	    		changed = true;
	    	}
	    }

	    if (changed) {
	    	itemsAdapter.notifyDataSetChanged();
	    }
  	}
	
	public int getTagId() {
        return this.tagId;
    }
	
	public int getFeedId() {
        return this.feedId;
    }
	
	public void onFragmentStart() {
	}
	
	public void onFragmentStop() {
	}
	
	public void clear() {
		
	}
	
	final void onLoadStart() {
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * The empty check is posted rather than run here, so it sees the items that the callbacks add
	 * next.
	 */
	final void onLoadEnd() {
		loadingView.setVisibility(View.GONE);
		// the callbacks add the loaded items after this call
		emptyView.post(new GridEmptyRunnable(this));
	}

	final void updateEmptyView() {
		// a sync started for an empty grid keeps the loading view instead
		boolean empty = itemsAdapter.getCount() == 0 && loadingView.getVisibility() != View.VISIBLE;
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	/**
	 * The adapter bound its last row: the page after that item is loaded.
	 */
	final void loadNextPage(Article last) {
		// One next-page load at a time. If execution throws, the slot is reset so a later bind can
		// try again.
		if (secondaryTask == null) {
			secondaryTask = Application.getInstance().getConnectionMode().createLoadTask(tagId, feedId, AppSettings.isHideRead(), (byte) 2,
					last, AppSettings.getSortBy(), pageSize, nextPageCallback);
			try {
				TaskExecutor.execute(secondaryTask, new Void[0]);
			} catch (Throwable e) {
				e.printStackTrace();
				secondaryTask = null;
			}
		}
	}

	/**
	 * With no matching selection, `indexOfItem` gives -1, so previous asks for -2 and does
	 * nothing, while next asks for 0 and opens the first item.
	 */
	public void showPreviousItem() {
		selectAt(indexOfItem(selectedItemId) - 1);
	}

	public void showNextItem() {
		selectAt(indexOfItem(selectedItemId) + 1);
	}

	private int indexOfItem(int itemId) {
		ArrayList items = itemsAdapter.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (((Article) items.get(i)).id == itemId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Positions past the list are ignored. The full article comes from the connection mode, while
	 * the read flag is set on the list entry.
	 */
	private void selectAt(int pos) {
		if (pos < 0 || pos >= itemsAdapter.getItems().size()) {
			return;
		}
		Article full = getItem(pos);
		if (full != null) {
			markAsRead((Article) itemsAdapter.getItem(pos), full);
			dispatchItemSelected(full, pos);
		}
	}
	
	private void loadItemCount() {
		if (countTask == null) {
			countTask = Application.getInstance().getConnectionMode().createCountTask(tagId, feedId, AppSettings.isHideRead(), loaderCallback);
			try {
				TaskExecutor.execute(countTask);
			} catch (Throwable e) {
				// The slot is freed so a later `refresh` can retry the count.
				countTask = null;
			}
		}
	}

	private void cancelLoads() {
		if (itemsTask != null) {
			itemsTask.cancel(false);
			itemsTask = null;
		}
		if (secondaryTask != null) {
			secondaryTask.cancel(false);
			secondaryTask = null;
		}
		if (countTask != null) {
			countTask.cancel(false);
			countTask = null;
		}
	}

	@Override
	public void onItemSelected(Article item, int pos) {
		// Track the selection
		selectedItemId = item.id;
		// Auto mark as read when selection is made
		Application app = Application.getInstance();
		Article fullItem = app.getConnectionMode().getItem(item.id); 
		markAsRead(item, fullItem);
	}

	@Override
	public void onItemLongClick(Article item, int pos) {
		
	}

	/**
	 * A negative position gives null, so a pager can ask for position -1 at the start of the list.
	 * The article is looked up again by id in the connection mode rather than returned from the
	 * list.
	 */
	@Override
	public Article getItem(int pos) {
		if (pos < 0) return null;

		Article item = (Article) itemsAdapter.getItem(pos);
		if (item == null) {
			return null;
		} else {
			Application app = Application.getInstance();
			return app.getConnectionMode().getItem(item.id);
		}
	}
	
	final void markAsRead(Article item, Article fullItem) {
		// Already-read items queue nothing. The list entry is marked at once, and the full article
		// goes to `ReaderStore`, which may return a job to sync.
		if (item != null && fullItem != null && !item.isRead()) {
			item.readState = 1;
			SyncJob job = ReaderStore.markItemRead(fullItem);
            if (job != null) TaskExecutor.execute(new SyncJobTask(job));
		}
	}
	
	/**
	 * The page around the selected item has loaded: the item is opened.
	 */
	protected void selectLoadedItem(int itemId) {
		int pos = indexOfItem(itemId);
		if (pos >= 0) {
			selectAt(pos);
		}
	}
	
	final void loadPage(Article lastItem) {
		// A first-page load frees the next-page slot without cancelling its task, so paging can
		// start over for the new list.
		if (lastItem == null) {
			secondaryTask = null;
		}
		if (itemsTask == null) {
			onLoadStart();
			itemsTask = Application.getInstance().getConnectionMode().createLoadTask(tagId, feedId, AppSettings.isHideRead(), (byte) 2,
					lastItem, AppSettings.getSortBy(), pageSize, firstPageCallback);			
			try {
				TaskExecutor.execute(itemsTask);
			} catch (Throwable e) {
				e.printStackTrace();
				itemsTask = null;
			}
		}
	}
	
	private void loadItemPage(Article selectedItem) {
		// Mode 3 asks for the page around the selected item, and `selectCallback` handles its
		// result.
		if (itemsTask == null) {
			onLoadStart();
			itemsTask = Application.getInstance().getConnectionMode().createLoadTask(tagId, feedId, AppSettings.isHideRead(), (byte) 3,
					selectedItem, AppSettings.getSortBy(), pageSize, selectCallback);			
			try {
				TaskExecutor.execute(itemsTask);
			} catch (Throwable e) {
				e.printStackTrace();
				itemsTask = null;
			}
		}
	}
	
	@Override
	public void onPrimaryAction(int position) {
		handleMenuAction(position, AppSettings.getPrimaryItemAction());
	}

	@Override
	public void onSecondaryAction(int position) {
		handleMenuAction(position, AppSettings.getSecondaryItemAction());
	}

	/** Runs a grid cell's action icon: star, share, open on the web or toggle read. */
	private void handleMenuAction(int position, int action) {
		Article item = (Article) itemsAdapter.getItem(position);
		if (item == null) return;
		SyncJob job = null;
		// Share and web create no job. The adapter is notified in every case, so toggled icons
		// redraw.
		if (action == ReaderConstants.ITEM_ACTION_STAR) {
			job = ReaderStore.toggleStarred(item);
		} else if (action == ReaderConstants.ITEM_ACTION_SHARE) {
			DensityUtils.shareItem(getActivity(), item);
		} else if (action == ReaderConstants.ITEM_ACTION_WEB) {
			markAsRead(item, Application.getInstance().getConnectionMode().getItem(item.id));
			DensityUtils.exportItem(getActivity(), item);
		} else if (action == ReaderConstants.ITEM_ACTION_MARK_READ) {
			job = ReaderStore.toggleRead(item);
		}
		if (job != null) TaskExecutor.execute(new SyncJobTask(job));
		itemsAdapter.notifyDataSetChanged();
	}

	final void dispatchItemSelected(Article item, int pos) {
		// Track the selection
		selectedItemId = item.id;
		if (selectionListener != null) {
			selectionListener.onItemSelected(item, pos);
		}
	}
}

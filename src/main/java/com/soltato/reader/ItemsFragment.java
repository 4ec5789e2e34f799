/*
 * A list of articles for one tag/channel pair, filled by load tasks that the connection mode
 * creates and TaskExecutor runs, with results delivered to listener objects built around this
 * fragment. setChannel, showItem and refresh cancel or start loads. Selection always goes through
 * selectItem: it fetches the full article, marks the row read and queues its sync, checks and
 * scrolls the row, records itemId, then tells the ItemsListener. pageTask and listTask double as
 * guards: while one is non-null, no second load of that kind starts, and cancelLoads clears both.
 * Star and read toggles use ReaderStore the same way, queuing a SyncJobTask when it returns a job.
 */
package com.soltato.reader;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.soltato.reader.adapter.ArticleListAdapter;
import com.soltato.reader.adapter.PositionListener;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.model.Article;
import com.soltato.reader.model.SyncJob;
import com.soltato.reader.task.LoadListener;
import com.soltato.reader.task.PagedLoadTask;
import com.soltato.reader.task.SyncJobTask;
import com.soltato.reader.task.TaskExecutor;
import com.soltato.reader.util.DensityUtils;

import java.util.ArrayList;
import java.util.Set;

/**
 * Item list.
 */
public class ItemsFragment extends ListFragment implements ItemCallbacks {
	
    private View mEmptyView;
    private View loadingView;
    /**
     * List display mode: read from AppSettings in onCreateView, flipped between 2 and 3 by
     * toggleMode; setSingleMode applies 1 to the adapter only.
     */
    private int mode;
    /**
     * -1 means no tag, channel or item; clearCheckedItem resets itemId to -1.
     */
    int tagId = -1;
    int channelId = -1;
    int itemId = -1;
    ArticleListAdapter adapter;
    ItemsListener callback = null;
    /**
     * Set true by setChannel and false by showItem and resetAdapter.
     */
    boolean autoLoad = true;
    PagedLoadTask listTask = null;
    /**
     * Shared by loadPage and loadItemPage, so only one of the two can run at a time.
     */
    PagedLoadTask pageTask = null;
    /**
     * Each listener holds this fragment; pageCallback serves loadPage, listCallback loadList and
     * itemCallback loadItemPage.
     */
    PositionListener adapterListener = new ItemsOpenListener(this);
    private LoadListener pageCallback = new ItemsLoadCallback(this);
    private LoadListener listCallback = new ItemsAppendCallback(this); 
    private LoadListener itemCallback = new ItemsRefreshCallback(this);

    public ItemsFragment() {
        Application.getInstance().getConnectionMode().reset();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView list = getListView();
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setCacheColorHint(android.graphics.Color.TRANSPARENT);
        // mEmptyView is already set because onCreateView runs before onActivityCreated.
        list.setEmptyView(mEmptyView);
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup container, Bundle savedInstanceState) {
        View view = i.inflate(R.layout.items, null);
        mEmptyView = view.findViewById(R.id.empty);
        loadingView = view.findViewById(R.id.loading);
        mode = AppSettings.getItemsFragmentMode();
        // Does nothing when the fragment has no activity yet.
        ensureAdapter(mode);
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Re-read on every resume so changes made in settings reach the list rows.
            adapter.setActions(AppSettings.getPrimaryItemAction(), AppSettings.getSecondaryItemAction());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loads are cancelled before the adapter is dropped.
        cancelLoads();
        adapter = null;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tagId", this.tagId);
        outState.putInt("channelId", this.channelId);
        outState.putInt("itemId", this.itemId);
    }

    public Object saveState() {
        // The ids go into the batch fields start, end and total in that order; restoreState reads
        // them back in the same order, so both methods must change together.
        ItemsBatch batch = new ItemsBatch();
        batch.start = this.tagId;
        batch.end = this.channelId;
        batch.total = this.itemId;
        batch.items = ((ArticleListAdapter) getListAdapter()).getItems();
        return batch;
    }

    public void restoreState(Object state) {
        ItemsBatch batch = (ItemsBatch) state;
        this.tagId = batch.start;
        this.channelId = batch.end;
        this.itemId = batch.total;
        ArticleListAdapter listAdapter = (ArticleListAdapter) getListAdapter();
        // The ids are restored even without an adapter, but the items and the selection only when
        // one exists; selectItemById then runs the full selectItem path, marking the item read and
        // notifying the callback.
        if (listAdapter != null) {
            listAdapter.setItems(batch.items);
            listAdapter.setPositionListener(adapterListener);
            selectItemById(itemId);
        }
    }    
    
    @Override
    public void onListItemClick(ListView list, View v, int position, long id) {
        selectItem(position);
    }
    
    public void setSingleMode() {
        if (adapter != null) {
        	adapter.setMode(1);
        } else ensureAdapter(1);
    }
    
    public void reselectCurrent() {
        ListView list = getListView();
        int check = list.getCheckedItemPosition();
        scrollToItem(check);
    }
    
    public void applyMode() {
        this.adapter.setMode(mode);
    }
    
    public void setCallback(ItemsListener callback) {
        this.callback = callback;
    }

    /**
     * Initializes the item list with a channel, resets it and reloads it.
     * @param tagId Tag ID
     * @param channelId Channel ID
     */
    public void setChannel(int tagId, int channelId) {
        cancelLoads();
        if (adapter != null) {
            adapter.clear();
            clearCheckedItem();
        }
        this.tagId = tagId;
        this.channelId = channelId;
        this.autoLoad = true;
        refresh();
    }
    
    /**
     * Selects the given item if it is already listed, otherwise loads the list around it.
     * @param tagId Tag ID
     * @param channelId Channel ID
     * @param itemId Item ID
     */
    public void showItem(int tagId, int channelId, int itemId) {
        cancelLoads();
        // A different tag or channel, or no adapter, means the list is cleared and reloaded around
        // the item; for the same list, an item already present is just selected and nothing loads.
        if (this.tagId != tagId || this.channelId != channelId || adapter == null) {
            if (adapter != null) {
                adapter.clear();
            }
        } else {
            boolean success = selectItemById(itemId);
            if (success) return;
        }
        clearCheckedItem();
        this.tagId = tagId;
        this.channelId = channelId;
        this.itemId = itemId;
        // When the connection mode has no such article, nothing loads, but the new ids are already
        // stored and the check cleared.
        Article item = Application.getInstance().getConnectionMode().getItem(itemId);
        if (item != null) {
            ArrayList<Article> page = new ArrayList<Article>();
            page.add(item);
            ensureAdapter(mode);
            autoLoad = false;
            // Loads with mode value 3 and itemCallback, starting from this article.
            loadItemPage(item);
        }
    }

    /**
     * An action that matches none of the four constants is ignored.
     */
    final void handleMenuAction(int position, int action) {
        if (action == ReaderConstants.ACTION_STAR) {
            toggleStar(position);
        } else if (action == ReaderConstants.ACTION_SHARE) {
            shareItem(position);
        } else if (action == ReaderConstants.ACTION_EXPORT) {
            exportItem(position);
        } else if (action == ReaderConstants.ACTION_TOGGLE_READ) {
            toggleRead(position);
        }
    }
    
    /** Initializes the ListAdapter if necessary. */
    private void ensureAdapter(int mode) {
        // Listeners are attached only when a new adapter is created, so an existing adapter keeps
        // its own.
        if (adapter == null) {
            Activity activity = getActivity();
            if (activity != null) {
                adapter = createAdapter(activity, mode);
                setListAdapter(adapter);
                adapter.setActionListener(new PagedItemsListener(this)); 
                // Handle user clicks
                adapter.setOnItemClickListener(new ItemClickListener(this));
                adapter.setOnItemLongClickListener(new ItemsLongClickListener(this));
            }
        }
    }
    
    protected ArticleListAdapter createAdapter(Context context, int mode) {
        return new ArticleListAdapter(context, mode);
    }    
    
    /** Resets the ListAdapter and performs a clean refresh. */
    public void resetAdapter() {
        // Creates the new adapter with the old adapter's mode, then restores the fragment's own
        // mode. Example: this.mode 2 and adapter mode 1 give a fresh adapter in mode 1, while mode
        // reads 2 again afterward. Because the new adapter is empty, refresh starts a first-page
        // load.
        int mode = this.mode;
        if (adapter != null) {
            this.mode = adapter.getMode();
        }
        this.adapter = null;
        this.clearCheckedItem();
        this.autoLoad = false;
        this.refresh();
        this.mode = mode;
    }

    /** Loads the first page if the list is empty, otherwise reloads the list from its first item. */
    public void refresh() {
        ensureAdapter(mode);
        // An empty list gets a first page from the top; otherwise everything is reloaded starting
        // at the first item, with no count limit.
        if (adapter.getItemCount() == 0) {
            loadPage(null);
        } else {
            Article item = (Article) adapter.getItem(0);
            loadList(item);
        }
    }
    
    /** Returns current items. */
    public ArrayList getItems() {
        // Returns an empty list rather than null before the adapter exists.
        return adapter != null ? adapter.getItems() : new ArrayList();
    }
    
    public void clearCheckedItem() {
        ListView list = getListView();
        list.setItemChecked(list.getCheckedItemPosition(), false);
        itemId = -1;
    }

    /** Toggles List View display mode. */
    public void toggleMode() {
    	// Any mode other than 2, including 1, becomes 2; the choice is saved to AppSettings.
    	this.mode = (mode == 2 ? 3 : 2);
    	AppSettings.setItemsFragmentMode(mode);
    	adapter.setMode(mode);
    }
    
    public int getMode() {
        return mode;
    }
    
    public void updateSelection(Set added, Set removed) {
        if (adapter != null) {
            adapter.updateReadState(added, removed);
        }
    }

    public int getTagId() {
        return tagId;
    }

    public int getChannelId() {
        return channelId;
    }

    // Callback implementation
    /** Returns the Item at the given position. */
    @Override
    public Article getItem(int position) {
        // Returns the full article from the connection mode, not the list row. A position past the
        // end asks the adapter for more items and returns null: with 10 rows, position 10 fails 9
        // < 10.
        if (position < 0) {
            return null;
        }
        if (adapter.getItemCount() - 1 < position) {
            adapter.notifyLastItem();
            return null;
        }
        Article item = (Article) adapter.getItem(position);
        if (item == null) {
            return null;
        }
        return Application.getInstance().getConnectionMode().getItem(item.id);
    }

    @Override
    public void onItemSelected(Article item, int position) {
        // listItem is the row and item the full article; the row's flag is set and the full
        // article is what gets synced.
        Article listItem = (Article) adapter.getItem(position);
        markAsRead(listItem, item);
        scrollToItem(position);
        this.itemId = item.id;
    }

    @Override
    public void onItemLongClick(Article item, int position) {
        Article listItem = (Article) adapter.getItem(position);
        // Copies read and starred state from the full article back onto the row so the list
        // redraws it.
        listItem.readState = item.readState;
        listItem.flagged = item.flagged;
        adapter.notifyDataSetChanged();
    }

    public void showLoading() {
        mEmptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void showEmpty() {
        ((TextView) mEmptyView).setText(AppSettings.isShowRead() ? R.string.no_items : R.string.no_unread_items);
        mEmptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    // User navigation
    /** Selects the previous visible item */
    public void selectPrevious() {
        // With nothing checked, the position is -1 and nothing happens.
        int position = getListView().getCheckedItemPosition();
        if (position > 0) {
            selectItem(position - 1);
        }
    }

    /** Selects the next visible item */
    public void selectNext() {
        int position = getListView().getCheckedItemPosition();
        // With nothing checked, the position -1 passes this test whenever the list has rows, so
        // the first item gets selected.
        if (position < adapter.getItemCount() - 1) {
            selectItem(position+1);
        }
    }

    private void shareItem(int position) {
        Article item = (Article) adapter.getItem(position);
        if (item != null) {
            DensityUtils.shareItem(getActivity(), item);
        }
    }

    private void exportItem(int position) {
        Article item = (Article) adapter.getItem(position);
        if (item != null) {
            // Marks the row read before exporting it.
            Article full = Application.getInstance().getConnectionMode().getItem(item.id);
            markAsRead(item, full);
            DensityUtils.exportItem(getActivity(), item);
        }
    }

    private void toggleStar(int position) {
        Article item = (Article) adapter.getItem(position);
        if (item != null) {
            SyncJob syncJob = ReaderStore.toggleStarred(item);
            if (syncJob != null) {
            	TaskExecutor.execute(new SyncJobTask(syncJob));
            }
            // item.flagged is read after toggleStarred, so the toast reflects the state as it
            // stands after the call.
            DensityUtils.showToast(getActivity(), 
                    item.flagged ? R.string.item_starred : R.string.item_unstarred);
            adapter.notifyDataSetChanged();
            if (callback != null)  callback.onItemMarked(item, position);
        }
    }

    private void toggleRead(int position) {
        Article item = (Article) adapter.getItem(position);
        if (item != null) {
            SyncJob syncJob = ReaderStore.toggleRead(item);
            if (syncJob != null) {
            	TaskExecutor.execute(new SyncJobTask(syncJob));
            }
            DensityUtils.showToast(getActivity(), 
                    item.isRead() ? R.string.item_marked_as_read : R.string.item_kept_unread);
            adapter.notifyDataSetChanged();
            if (callback != null)  callback.onItemMarked(item, position);
        }
    }
    
    /**
     * Returns silently if there is no adapter, no row or no full article. Otherwise the row is
     * marked read, checked and scrolled to, itemId is updated, and the callback gets the full
     * article last.
     */
    final void selectItem(int position) {
        if (adapter == null) {
            return;
        }
        Article item = (Article) adapter.getItem(position);
        if (item == null) {
            return;
        }
        Article full = Application.getInstance().getConnectionMode().getItem(item.id);
        if (full == null) {
            return;
        }
        markAsRead(item, full);
        scrollToItem(position);
        itemId = item.id;
        if (callback != null) {
            callback.onItemClick(full, position);
        }
    }

    private void scrollToItem(int position) {
        ListView list = getListView();
        list.setItemChecked(position, true);
        // Jumps only when the row is outside the visible range; the -1 treats the last, possibly
        // partial, row as outside. With rows 5 to 12 visible, 0–4 and 12 and up jump, while 5–11
        // are only checked.
        if (position < list.getFirstVisiblePosition() || list.getLastVisiblePosition() - 1 < position) {
            list.setSelection(position);
        }
    }

    /**
     * Scans linearly for the first row with this id; false when there is no adapter or no match.
     */
    final boolean selectItemById(int id) {
        if (adapter != null) {
            ArrayList items = adapter.getItems();
            int count = items.size();
            for (int i = 0; i < count; i++) {
                Article item = (Article) items.get(i);
                if (item.id == id) {
                    selectItem(i);
                    setSelection(i);
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    
    final void notifyItemLongPress(int position) {
        Article item = (Article) adapter.getItem(position);
        if (item != null && callback != null) {
        	callback.onItemLongPress(item, position);
        }
    }
    
    final void notifyDataLoaded() {
        if (callback != null) {
            try {
                // Calls onEmpty whatever the load result, and discards anything the listener
                // throws.
                callback.onEmpty();
            } catch (Throwable e) {
                // ignored
            }
        }
    }    

    // Auxiliary methods
    /** Marks a list item as read and queues the sync of the change. */
    private void markAsRead(Article listItem, Article full) {
        // Only unread rows change; the row gets readState 1 and the sync job is built from the
        // full article.
        if (listItem != null && !listItem.isRead()) {
            listItem.readState = 1;
            SyncJob syncJob = ReaderStore.markItemRead(full);
            if (syncJob != null) {
            	TaskExecutor.execute(new SyncJobTask(syncJob));
            }
            adapter.notifyDataSetChanged();
        }
    }
    
    /** Starts the page load task. */
    final void loadPage(Article last) {
        // A null start means a load from the top, and the listTask reference is cleared, so the
        // next refresh can start a list load.
        if (last == null) {
            listTask = null;
        }
        if (pageTask == null) {
            // Set loading status until task finishes
            showLoading();
            // Mode value 2, page size 16, with pageCallback receiving the results.
            pageTask = Application.getInstance().getConnectionMode().createLoadTask(tagId, channelId, AppSettings.isHideRead(), 
                    (byte) 2, last, AppSettings.getSortBy(), 16, pageCallback);
            try {
            	TaskExecutor.execute(pageTask);
            } catch (Throwable e) {
                e.printStackTrace();
                // Clearing the guard after a failed start lets a later call try again.
                pageTask = null;
            }
        }
    }

    private void loadList(Article last) {
        if (listTask == null) {
            // Mode value 1 with an Integer.MAX_VALUE limit, so all items from the given article
            // onward come back to listCallback.
            listTask = Application.getInstance().getConnectionMode().createLoadTask(tagId, channelId, AppSettings.isHideRead(), 
                    (byte) 1, last, AppSettings.getSortBy(), Integer.MAX_VALUE, listCallback);
            try {
            	TaskExecutor.execute(listTask);
            } catch (Throwable e) {
                e.printStackTrace();
                listTask = null;
            }
        }
    }
    
    private void loadItemPage(Article last) {
        if (pageTask == null) {
            // Set loading status until task finishes
            showLoading();
            pageTask = Application.getInstance().getConnectionMode().createLoadTask(tagId, channelId, AppSettings.isHideRead(), 
                    (byte) 3, last, AppSettings.getSortBy(), 16, itemCallback);
            try {
            	TaskExecutor.execute(pageTask);
            } catch (Throwable e) {
                e.printStackTrace();
                pageTask = null;
            }
        }
    }
    
    private void cancelLoads() {
        if (pageTask != null) {
            // cancel(false) lets a running task finish its current work; nulling the field lets a
            // new load start at once.
            pageTask.cancel(false);
            pageTask = null;
        }
        if (listTask != null) {
            listTask.cancel(false);
            listTask = null;
        }
    }

}

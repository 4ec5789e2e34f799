package com.soltato.reader;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.soltato.reader.widget.ItemRequestListener;
import com.soltato.reader.widget.ItemsMagazineView;

import java.util.ArrayList;
import java.util.Set;

/**
 * Items shown as magazine pages. The magazine counterpart of ItemsFragment.
 */
public class MagazineItemsFragment extends Fragment implements ItemCallbacks {

	MagazineFragmentListener listener;
	ItemsMagazineView itemsView;
	CountTask itemsLoadTask;
	PagedLoadTask listLoadTask;
	PagedLoadTask pageLoadTask;
	ItemRequestListener requestItemsListener = new MagazineItemRequestListener(this);
	// The tasks hold their listeners weakly, so the fragment keeps them.
	private LoadListener loadCallback = new MagazineLoadCallback(this);
	private LoadListener itemCallback = new MagazineAppendCallback(this);
	private LoadListener pageCallback = new MagazineRefreshCallback(this);
	private CountListener countCallback = new MagazineCountCallback(this);
	/**
	 * -1 means no tag, feed or item is set.
	 */
	int itemId = -1;
	int tagId = -1;
	int feedId = -1;
	/**
	 * While set, an empty first load starts a sync once.
	 */
	boolean autoLoad = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		itemsView = new ItemsMagazineView(getActivity());
		itemsView.setMinItemsPerPage(AppSettings.getMinItemsPerPage());
		itemsView.setMaxItemsPerPage(AppSettings.getMaxItemsPerPage());
		itemsView.setShowBorders(AppSettings.isShowBorders());
		itemsView.setDirection("vertical".equals(AppSettings.getPageSwipeDirection()) ? 1 : 0);
		itemsView.setOnItemSelectedListener(new MagazineItemOpenListener(this));
		itemsView.setOnItemActionClickListener(new MagazineMarkListener(this));
		itemsView.setOnPageChangedListener(new MagazinePageListener(this));
		itemsView.setOnPageSwipeListener(new MagazinePageSwipeListener(this));
		return itemsView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelLoads();
	}

	public void setListener(MagazineFragmentListener listener) {
		this.listener = listener;
	}

	public Object saveState() {
		return new Object[] { new int[] { tagId, feedId, itemId }, itemsView.saveState() };
	}

	public void restoreState(Object state) {
		Object[] saved = (Object[]) state;
		int[] ids = (int[]) saved[0];
		tagId = ids[0];
		feedId = ids[1];
		itemId = ids[2];
		itemsView.restoreState(saved[1]);
		itemsView.setOnRequestItemsListener(requestItemsListener);
		itemsView.showPages();
	}

	/**
	 * Shows the items of a tag or feed from the start.
	 */
	public void resetTo(int tagId, int feedId) {
		cancelLoads();
		itemsView.clearItems();
		this.tagId = tagId;
		this.feedId = feedId;
		this.itemId = -1;
		this.autoLoad = true;
		loadFirstPage();
	}

	/**
	 * Shows the given item, loading the items around it when it is not listed yet.
	 */
	public void showItem(int tagId, int feedId, int itemId) {
		cancelLoads();
		if (this.tagId == tagId && this.feedId == feedId && itemsView.indexOfId(itemId) >= 0) {
			this.itemId = itemId;
			selectById(itemId);
			return;
		}
		itemsView.clearItems();
		this.tagId = tagId;
		this.feedId = feedId;
		this.itemId = itemId;
		Article item = Application.getInstance().getConnectionMode().getItem(itemId);
		if (item != null) {
			autoLoad = false;
			itemsView.showLoading();
			listLoadTask = Application.getInstance().getConnectionMode().createLoadTask(tagId, feedId, AppSettings.isHideRead(),
					(byte) 3, item, AppSettings.getSortBy(), 16, itemCallback);
			TaskExecutor.execute(listLoadTask, new Void[0]);
		}
	}

	/** Loads the page after the last item, once at a time. */
	final void startPageLoad(Article last) {
		if (pageLoadTask == null) {
			pageLoadTask = Application.getInstance().getConnectionMode().createLoadTask(tagId, feedId, AppSettings.isHideRead(),
					(byte) 2, last, AppSettings.getSortBy(), 16, pageCallback);
			TaskExecutor.execute(pageLoadTask, new Void[0]);
		}
	}

	/** A clean reload of the same tag or feed. */
	public void resetAdapter() {
		cancelLoads();
		itemsView.clearItems();
		autoLoad = false;
		refresh();
	}

	/** Loads the first page if nothing is shown, otherwise redraws the pages. */
	public void refresh() {
		if (itemsView.getItemCount() == 0) {
			loadFirstPage();
		} else {
			itemsView.refreshVisiblePages();
		}
	}

	private void loadFirstPage() {
		if (listLoadTask != null) {
			return;
		}
		itemsView.showLoading();
		itemsLoadTask = Application.getInstance().getConnectionMode().createCountTask(tagId, feedId, AppSettings.isHideRead(), countCallback);
		TaskExecutor.execute(itemsLoadTask, new Void[0]);
		listLoadTask = Application.getInstance().getConnectionMode().createLoadTask(tagId, feedId, AppSettings.isHideRead(),
				(byte) 2, null, AppSettings.getSortBy(), 16, loadCallback);
		TaskExecutor.execute(listLoadTask, new Void[0]);
	}

	private void cancelLoads() {
		if (itemsLoadTask != null) {
			itemsLoadTask.cancel(false);
			itemsLoadTask = null;
		}
		if (listLoadTask != null) {
			listLoadTask.cancel(false);
			listLoadTask = null;
		}
		if (pageLoadTask != null) {
			pageLoadTask.cancel(false);
			pageLoadTask = null;
		}
	}

	/** Read states by external id, from a sync or a mark-as-read task. */
	public void applyReadStates(Set readIds, Set unreadIds) {
		boolean changed = false;
		for (Object o : itemsView.getItems()) {
			Article item = (Article) o;
			if (readIds.contains(item.externalId)) {
				item.readState = 1;
				changed = true;
			} else if (unreadIds.contains(item.externalId)) {
				item.readState = 0;
				changed = true;
			}
		}
		if (changed) {
			itemsView.refreshVisiblePages();
		}
	}

	/** Shown only while the view has no items; a sync with no new items calls it too. */
	public void showEmptyMessage() {
		if (itemsView.getItemCount() == 0) {
			itemsView.showEmptyMessage(AppSettings.isShowRead() ? R.string.no_items : R.string.no_unread_items);
		}
	}

	/** Keeps the loading state while a sync fetches the first items. */
	final void showLoading() {
		itemsView.showLoading();
	}

	public void selectNext() {
		openAt(itemsView.indexOfId(itemId) + 1);
	}

	public void selectPrevious() {
		int position = itemsView.indexOfId(itemId);
		if (position > 0) {
			openAt(position - 1);
		}
	}

	private void openAt(int position) {
		Article item = itemsView.getItem(position);
		if (item != null) {
			Article full = Application.getInstance().getConnectionMode().getItem(item.id);
			if (full != null) {
				markAsRead(this, item, full);
				itemsView.setSelection(position);
				onItemOpened(full, position);
			}
		}
	}

	public ArrayList getItems() {
		return itemsView.getItems();
	}

	public ArrayList getVisibleItems() {
		return itemsView.getVisibleItems();
	}

	public int getTagId() {
		return tagId;
	}

	public int getFeedId() {
		return feedId;
	}

	public void clearItemId() {
		itemId = -1;
	}

	final void selectById(int id) {
		itemsView.setSelection(itemsView.indexOfId(id));
	}

	final void onItemOpened(Article full, int position) {
		itemId = full.id;
		if (listener != null) {
			listener.onItemOpened(full, position);
		}
	}

	/** Marks the list item read and queues the sync, built from the full article. */
	static void markAsRead(MagazineItemsFragment fragment, Article listItem, Article full) {
		if (!listItem.isRead()) {
			listItem.readState = 1;
			SyncJob job = ReaderStore.markItemRead(full);
			if (job != null) {
				TaskExecutor.execute(new SyncJobTask(job), new Void[0]);
			}
			fragment.itemsView.refreshItem(listItem);
		}
	}

	/** Runs an item action (ReaderConstants ITEM_ACTION_*) on a shown item. */
	final void onItemAction(Article item, int action) {
		SyncJob job = null;
		if (action == ReaderConstants.ACTION_STAR) {
			job = ReaderStore.toggleStarred(item);
			DensityUtils.showToast(getActivity(), item.flagged ? R.string.item_starred : R.string.item_unstarred);
		} else if (action == ReaderConstants.ACTION_SHARE) {
			DensityUtils.shareItem(getActivity(), item);
		} else if (action == ReaderConstants.ACTION_EXPORT) {
			Article full = Application.getInstance().getConnectionMode().getItem(item.id);
			if (full != null) {
				markAsRead(this, item, full);
			}
			DensityUtils.exportItem(getActivity(), item);
		} else if (action == ReaderConstants.ACTION_TOGGLE_READ) {
			job = ReaderStore.toggleRead(item);
			DensityUtils.showToast(getActivity(), item.isRead() ? R.string.item_marked_as_read : R.string.item_kept_unread);
		}
		if (job != null) {
			TaskExecutor.execute(new SyncJobTask(job), new Void[0]);
		}
		itemsView.refreshItem(item);
		if (listener != null) {
			listener.onItemMarked(item);
		}
	}

	// Callbacks of the content pager
	@Override
	public Article getItem(int position) {
		if (position < 0) {
			return null;
		}
		// Past the end the view asks for the next page and returns null.
		Article item = itemsView.getItem(position);
		return item == null ? null : Application.getInstance().getConnectionMode().getItem(item.id);
	}

	@Override
	public void onItemSelected(Article item, int position) {
		Article listItem = itemsView.getItem(position);
		if (listItem != null) {
			markAsRead(this, listItem, item);
			itemsView.setSelection(position);
		}
		itemId = item.id;
	}

	@Override
	public void onItemLongClick(Article item, int position) {
		Article listItem = itemsView.getItem(position);
		if (listItem != null) {
			listItem.readState = item.readState;
			listItem.flagged = item.flagged;
			itemsView.refreshItem(listItem);
		}
	}
}

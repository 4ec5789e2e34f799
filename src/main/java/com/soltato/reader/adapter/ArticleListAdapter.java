/*
 * Binds a list of Article objects to row views for an AdapterView, and adds one trailing loading
 * row when a PositionListener is set. Rows are inflated per display mode and reused only when
 * their holder's mode matches. Each row carries an ArticleListViewHolder as its tag, which the
 * shared click, long-click and layout listeners read to find the row position and touch handler.
 * When the loading row is drawn, the listener is told about the last article once per position, so
 * callers can fetch and append more. Methods that change the list lock on the list itself.
 */
package com.soltato.reader.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltato.reader.AppSettings;
import com.soltato.reader.R;
import com.soltato.reader.ReaderConstants;
import com.soltato.reader.model.Article;
import com.soltato.reader.util.HtmlUtils;
import com.soltato.reader.util.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Set;

public class ArticleListAdapter extends BaseAdapter {
	/**
	 * Fallback pattern for publishedAt when DateUtils formatting throws; it is static, so all
	 * adapter instances share it.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("d MMM yyyy',' HH:mm");

	/**
	 * Reused for each row's date text so no new builder is made per bind; getView empties it
	 * before each use.
	 */
	private StringBuilder dateBuilder = new StringBuilder();
	/**
	 * Position of the loading row the listener was last told about; -1 means none, so the next
	 * loading row always notifies. It is reset when the list is replaced or cleared, and shifted
	 * by prepends.
	 */
	private int lastNotifiedPosition = -1;
    private PositionListener positionListener;
    ArticleActionListener actionListener;

    AdapterView.OnItemLongClickListener itemLongClickListener;
    AdapterView.OnItemClickListener itemClickListener;
	protected ArrayList items = new ArrayList();
	private Context context;
	/**
	 * Layout mode: 1 inflates item_compact, 2 inflates item, and any other value inflates
	 * item_detail; only mode 3 binds the image and description.
	 */
	private int mode = 2;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private boolean showThumbnails;
	private int thumbnailWidth;
	private int thumbnailHeight;
	private int primaryAction;
	private int secondaryAction;
	private View loadingView;
	private int unreadBackgroundRes;
	private int readBackgroundRes;
	private int starIconRes;
	private int shareIconRes;
	private int webIconRes;
	private int checkIconRes;
	private View.OnClickListener primaryActionClick = new RowPrimaryActionClickListener(this);
    private View.OnClickListener secondaryActionClick = new RowSecondaryActionClickListener(this);
    private View.OnClickListener rowClick = new RowClickListener(this);
    private View.OnLongClickListener rowLongClick = new RowLongClickListener(this);
    private View.OnLayoutChangeListener layoutChange = new TouchDelegateUpdater(this);
    /**
     * Extra hit margin in pixels around each action icon, read by TouchDelegateUpdater; 20dp,
     * which is 40 px at density 2.0.
     */
    final int touchSlop;

	public ArticleListAdapter(Context context, int mode) {
		this.context = context;
		thumbnailWidth = context.getResources().getDimensionPixelSize(R.dimen.articleThumbnailWidth);
		thumbnailHeight = context.getResources().getDimensionPixelSize(R.dimen.articleThumbnailHeight);
		this.mode = mode;
		showThumbnails = AppSettings.isDisplayImages();
		primaryAction = AppSettings.getPrimaryItemAction();
		secondaryAction = AppSettings.getSecondaryItemAction();
		loadingView = View.inflate(context, R.layout.item_loading, null);
		// One TypedValue serves every theme lookup; each resource id is copied out right after its
		// resolve, before the next call overwrites it.
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.listItemSelector, value, true);
		unreadBackgroundRes = value.resourceId;
		context.getTheme().resolveAttribute(R.attr.listReadItemSelector, value, true);
		readBackgroundRes = value.resourceId;
		context.getTheme().resolveAttribute(R.attr.starButton, value, true);
		starIconRes = value.resourceId;
		context.getTheme().resolveAttribute(R.attr.menuIconShareOther, value, true);
		shareIconRes = value.resourceId;
		context.getTheme().resolveAttribute(R.attr.menuIconWeb, value, true);
		webIconRes = value.resourceId;
		context.getTheme().resolveAttribute(R.attr.checkButton, value, true);
		checkIconRes = value.resourceId;
        touchSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
		notifyDataSetChanged();
	}

	public void setActions(int primaryAction, int secondaryAction) {
		this.primaryAction = primaryAction;
		this.secondaryAction = secondaryAction;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The extra slot is the loading row, present only when a listener is set; an empty list
		// reports 0 so the loading row never shows on its own. For example, 20 items give 21 with
		// a listener and 20 without, and 0 items give 0 either way.
		synchronized (items) {
			int count = items.size();
			if (positionListener != null) {
				count++;
			}

			if (items.size() <= 0) {
				count = 0;
			}

			return count;
		}
	}

	public int getItemCount() {
		synchronized (items) {
			return items.size();
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The slot just past the last article is the loading row (type 1); every other position is
		// an article row (type 0).
		return position == items.size() ? 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		synchronized (items) {
			// Returns null for the loading row's position instead of throwing.
			return position >= items.size() ? null : items.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the backing list itself, not a copy; the lock covers only the return.
	 */
	public ArrayList getItems() {
		synchronized (items) {
			return items;
		}
	}

	public void clear() {
		synchronized (items) {
			items.clear();
			lastNotifiedPosition = -1;
			notifyDataSetChanged();
		}
	}

	public void setItems(ArrayList newItems) {
		synchronized (items) {
			// Replacing the list resets the notified position so the new loading row triggers the
			// listener again; invalidating tells the AdapterView the old data is gone.
			lastNotifiedPosition = -1;
			items.clear();
			items.addAll(newItems);
			notifyDataSetInvalidated();
		}
	}

	public void appendItems(ArrayList newItems) {
		synchronized (items) {
			items.addAll(newItems);
			notifyDataSetChanged();
		}
	}

	public void prependItems(ArrayList newItems) {
		synchronized (items) {
			items.addAll(0, newItems);
			// Keeps the notified position pointing at the loading row: with 20 items and the
			// loading row at 20 already notified, prepending 5 moves the value to 25, the new
			// loading row index, so the listener is not told twice.
			lastNotifiedPosition += newItems.size();
			notifyDataSetChanged();
		}
	}

	/**
	 * Sets readState to 1 for ids in readIds and to 0 for ids in unreadIds, matched on externalId;
	 * readIds wins when an id is in both, and articles in neither keep their state.
	 */
	public void updateReadState(Set readIds, Set unreadIds) {
		synchronized (items) {
			for (Article a : (ArrayList<Article>)items) {
				if (readIds.contains(a.externalId)) {
					a.readState = 1;
				}
				else if (unreadIds.contains(a.externalId)) {
					a.readState = 0;
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (getItemViewType(position) == 1) {
			// The loading row asks the listener for more items once per position
			if (lastNotifiedPosition != position) {
				if (positionListener != null) {
					// The position is recorded before the callback, so redrawing the same loading
					// row does not notify again; the article passed is the last one, at position -
					// 1.
					lastNotifiedPosition = position;
					positionListener.onItemFocused((Article) getItem(position - 1));
				}
			}
			return loadingView;
		}

		Article article = (Article)items.get(position);
		article.pending = true;

		ArticleListViewHolder viewHolder = null;
        // A recycled row is reused only if it was inflated for the current mode; otherwise a fresh
        // layout is inflated below.
        if (view != null) {
            viewHolder = (ArticleListViewHolder) view.getTag();
			if (mode != viewHolder.mode) {
				view = null;
			}
		}
		if (view == null) {
			view = View.inflate(context, mode == 1 ? R.layout.item_compact : (mode == 2 ? R.layout.item : R.layout.item_detail), null);
            view.setOnClickListener(rowClick);
            view.setOnLongClickListener(rowLongClick);
            // Each row gets its own touch listener and composite delegate, kept in the holder, so
            // TouchDelegateUpdater can refill the delegates after layout and the click listeners
            // can ask whether the touch was a swipe.
            ItemTouchListener touchListener = new ItemTouchListener(context, new CompositeTouchDelegate(view));
            view.setOnTouchListener(touchListener);
            view.addOnLayoutChangeListener(layoutChange);
			viewHolder = new ArticleListViewHolder();
            viewHolder.touchHandler = touchListener;
			viewHolder.mode = mode;
			viewHolder.primaryActionIcon = (ImageView)view.findViewById(R.id.primary_action);
			viewHolder.titleView = (TextView)view.findViewById(R.id.title);
			viewHolder.channelView = (TextView)view.findViewById(R.id.channel);
			viewHolder.dateView = (TextView)view.findViewById(R.id.date);
			viewHolder.secondaryActionIcon = (ImageView)view.findViewById(R.id.secondary_action);
			// Both icons carry the holder as their tag so the shared action click listeners can
			// find the row position.
			viewHolder.secondaryActionIcon.setTag(viewHolder);
			viewHolder.secondaryActionIcon.setOnClickListener(secondaryActionClick);
			viewHolder.primaryActionIcon.setClickable(true);
			viewHolder.primaryActionIcon.setTag(viewHolder);
			viewHolder.primaryActionIcon.setOnClickListener(primaryActionClick);
			
			if (mode == 3) {
				viewHolder.imageView = (ImageView)view.findViewById(R.id.image);
				viewHolder.descriptionView = (TextView)view.findViewById(R.id.description);
			}
	
			view.setTag(viewHolder);
		}

		// Set on every bind because a recycled row may now show a different position.
		viewHolder.position = position;

		// Padding is saved because setBackgroundResource replaces it with the new drawable's
		// padding; it is put back after the background changes.
		int paddingTop = view.getPaddingTop();
		int paddingRight = view.getPaddingRight();
		int paddingBottom = view.getPaddingBottom();
		int paddingLeft = view.getPaddingLeft();

		viewHolder.titleView.setText(HtmlUtils.toDisplayText(article.title));
		if (article.isRead()) {
			view.setBackgroundResource(readBackgroundRes);
			viewHolder.titleView.setTextAppearance(context, R.style.ReadTitleText);
			viewHolder.dateView.setTextAppearance(context, R.style.ReadDateText);
			viewHolder.channelView.setTextAppearance(context, R.style.ReadChannelText);
		}
		else {
			view.setBackgroundResource(unreadBackgroundRes);
			viewHolder.titleView.setTextAppearance(context, R.style.UnreadTitleText);
			viewHolder.dateView.setTextAppearance(context, R.style.UnreadDateText);
			viewHolder.channelView.setTextAppearance(context, R.style.UnreadChannelText);
		}

		view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

		dateBuilder.delete(0, dateBuilder.length());
		// formatSameDayTime shows only the time for an article published today and the date
		// otherwise; if it throws, the fixed pattern is used instead.
		try {
			dateBuilder.append(DateUtils.formatSameDayTime(article.publishedAt, System.currentTimeMillis(), DateFormat.MEDIUM, DateFormat.SHORT));
		}
		catch (Throwable e) {
			dateBuilder.append(dateFormat.format(Long.valueOf(article.publishedAt)));
		}
		viewHolder.dateView.setText(dateBuilder.toString());
		
		bindAction(viewHolder.primaryActionIcon, primaryAction, article);
		bindAction(viewHolder.secondaryActionIcon, secondaryAction, article);

		// A tag list with a positive id supplies the channel label; otherwise the article's source
		// title is shown.
		if (article.tagList.id > 0) {
			viewHolder.channelView.setText(article.tagList.name);
		}
		else {
			viewHolder.channelView.setText(article.sourceTitle);
		}
		
		if (mode == 3) {
			viewHolder.descriptionView.setText(article.description);
			if (article.isRead()) {
				viewHolder.descriptionView.setTextAppearance(context, R.style.ReadDescriptionText);
			}
			else {
				viewHolder.descriptionView.setTextAppearance(context, R.style.UnreadDescriptionText);
			}
			
			String imageUrl = article.imageUrl;
			if (showThumbnails && imageUrl != null && imageUrl.length() > 0) {
				// The image view's tag holds the URL last requested for it, so rebinding the same
				// article skips clearing and reloading; a new URL clears the old bitmap first so a
				// recycled row does not show another article's image.
				String previousUrl = (String) viewHolder.imageView.getTag();
				if (previousUrl == null || !previousUrl.equals(imageUrl)) {
					viewHolder.imageView.setImageBitmap(null);
					viewHolder.imageView.setVisibility(View.VISIBLE);
					viewHolder.imageView.setTag(imageUrl);
					imageLoader.loadImage(imageUrl, viewHolder.imageView, thumbnailWidth, thumbnailHeight, false);
				}
			}
			else {
				// Clearing the tag makes a later bind with a URL start a fresh load.
				viewHolder.imageView.setVisibility(View.GONE);
				viewHolder.imageView.setTag(null);
			}
		}

		return view;
	}

    /**
     * Hides the icon for ACTION_NONE and shows it otherwise, then picks its background by action;
     * any action other than share, open-web or mark-read gets the star icon, selected when the
     * article is flagged, while the mark-read icon is selected when the article is read.
     */
    private void bindAction(ImageView icon, int action, Article article) {
        if (action == ReaderConstants.ACTION_NONE) {
            icon.setVisibility(View.GONE);
        }
        else {
            icon.setVisibility(View.VISIBLE);
        }
		if (action == ReaderConstants.ACTION_SHARE) {
			icon.setBackgroundResource(shareIconRes);
		}
		else if (action == ReaderConstants.ACTION_OPEN_WEB) {
			icon.setBackgroundResource(webIconRes);
		}
		else if (action == ReaderConstants.ACTION_MARK_READ) {
			icon.setBackgroundResource(checkIconRes);
			icon.setSelected(article.isRead());
		}
		else {
			icon.setBackgroundResource(starIconRes);
			icon.setSelected(article.flagged);
		}
    }

	public void notifyLastItem() {
		if (positionListener != null) {
			synchronized (items) {
				// Reports the last article directly, without the loading row's once-per-position
				// check; the list must not be empty here.
				positionListener.onItemFocused((Article)items.get(items.size() - 1));
			}
		}
	}
	
	public void setPositionListener(PositionListener positionListener) {
		this.positionListener = positionListener;
	}

    public void setActionListener(ArticleActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.itemLongClickListener = onItemLongClickListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }
}

/*
 * Binds Article items to card rows and adds one trailing loading row. That row asks a
 * PositionListener for more when it is bound at a position other than the last one that asked.
 * getCount, getItemViewType and getItem all treat position items.size() as that row, and getView
 * returns the single loading view for it. Card rows are inflated once, recycled through a
 * SwipeViewHolder tag and fully rebound each time, because a recycled card still carries the last
 * article's text, styles, icons and image. Image and action settings are read once at
 * construction, and setActions changes the actions afterwards.
 */
package com.soltato.reader.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

/**
 * Card list adapter over a locked list of Article items. When a load-more listener is set, one
 * extra loading row follows the last article.
 */
public class CardArticleAdapter extends ArticleListAdapter {
    /**
     * SimpleDateFormat is not thread-safe. This shared instance is used only as the fallback in
     * getView.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("d MMM yyyy',' HH:mm");

    /**
     * Used for inflation and for applying text appearances in getView.
     */
    private Context context;
    /**
     * When null, getCount adds no loading row, getView asks for nothing and notifyLastItem does
     * nothing.
     */
    private PositionListener loadMoreListener;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Set through setActionListener; getView never calls it.
     */
    ArticleActionListener stateListener;

    AdapterView.OnItemClickListener itemClickListener;
    AdapterView.OnItemLongClickListener itemLongClickListener;

    private int imageWidth;
    private int imageHeight;

    /**
     * Read only in the constructor, so a later change to the display-images setting does not reach
     * an existing adapter.
     */
    private boolean imagesEnabled;
    /**
     * Action codes for the two icon slots. bindAction maps each one to a visibility and an icon,
     * and setActions replaces them.
     */
    private int leftAction;
    private int rightAction;
    /**
     * Inflated once in the constructor and returned for every loading-row position, whatever
     * convertView holds.
     */
    private View loadingView;
    /**
     * Theme resource ids resolved once in the constructor from the context's theme.
     */
    private int itemSelectorRes;
    private int readItemSelectorRes;
    private int starButtonRes;
    private int shareButtonRes;
    private int webButtonRes;
    private int checkButtonRes;

    /**
     * One builder reused for every row's date text. getView empties it before each use.
     */
    private StringBuilder dateBuilder = new StringBuilder();


    final int actionSize;

    /**
     * grayFilter is applied to images of read articles.
     */
    private ColorMatrixColorFilter grayFilter;
    private ColorMatrixColorFilter plainFilter;


    /**
     * Loading-row position that last fired onItemFocused, or -1 if none. It is reset by clear and
     * setItems and shifted by prependItems, so one row asks for more only once.
     */
    private int lastNotifiedPosition = -1;

    public CardArticleAdapter(Context context) {
        // Resource id 0 is passed up, since getView inflates item_card and the loading layout
        // itself.
        super(context, 0);
        this.context = context;
        // Fixed target size, 720 by 400, handed to the image loader for every card image.
        imageWidth = 720;
        imageHeight = 400;
        imagesEnabled = AppSettings.isDisplayImages();
        leftAction = AppSettings.getPrimaryItemAction();
        rightAction = AppSettings.getSecondaryItemAction();
        loadingView = View.inflate(context, R.layout.item_loading, null);


        // One TypedValue serves every lookup, so each resourceId is copied into its field before
        // the next resolve overwrites it.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.listItemSelector, typedValue, true);
        itemSelectorRes = typedValue.resourceId;
        theme.resolveAttribute(R.attr.listReadItemSelector, typedValue, true);
        readItemSelectorRes = typedValue.resourceId;
        theme.resolveAttribute(R.attr.starButton, typedValue, true);
        starButtonRes = typedValue.resourceId;
        theme.resolveAttribute(R.attr.menuIconShareOther, typedValue, true);
        shareButtonRes = typedValue.resourceId;
        theme.resolveAttribute(R.attr.menuIconWeb, typedValue, true);
        webButtonRes = typedValue.resourceId;
        theme.resolveAttribute(R.attr.checkButton, typedValue, true);
        checkButtonRes = typedValue.resourceId;

        // 30dp in pixels, cut to an int. At density 2.0 this is 60 px.
        actionSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());


        // Saturation 0 turns card images gray for read articles. plainFilter is built from the
        // identity matrix.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        grayFilter = new ColorMatrixColorFilter(matrix);
        ColorMatrix m = new ColorMatrix();
        plainFilter = new ColorMatrixColorFilter(m);
    }

    @Override
    public void setActions(int leftAction, int rightAction) {
        // notifyDataSetChanged makes the visible rows rebind and pick up the new icons through
        // bindAction.
        this.leftAction = leftAction;
        this.rightAction = rightAction;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        synchronized (items) {
            // Articles plus one loading row when a listener is set. An empty list reports 0, so no
            // lone loading row appears. For example, 20 items with a listener gives 21, and 0
            // items gives 0.
            int count = items.size() + (loadMoreListener != null ? 1 : 0);
            if (items.size() <= 0) count = 0;
            return count;
        }
    }

    @Override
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
        // The position just past the last article is the loading row (type 1). This must agree
        // with getViewTypeCount returning 2.
        return position == items.size() ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        synchronized (items) {
            // Returns null for the loading-row position.
            return position >= items.size() ? null : items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an article's id shifts when items are prepended.
        return position;
    }

    @Override
    public ArrayList getItems() {
        // Returns the live list, not a copy. The lock covers only the return, so callers reading
        // or changing the list later do so outside it.
        synchronized (items) {
            return items;
        }
    }

    @Override
    public void clear() {
        // Empties the list and forgets the notified position, so the first loading row after new
        // items can ask again.
        synchronized (items) {
            items.clear();
            lastNotifiedPosition = -1;
            notifyDataSetChanged();
        }
    }

    @Override
    public void setItems(ArrayList objects) {
        synchronized (items) {
            // Reset so the loading row of the new content can ask for more again.
            lastNotifiedPosition = -1;
            items.clear();
            items.addAll(objects);
            notifyDataSetInvalidated();
        }
    }

    @Override
    public void appendItems(ArrayList objects) {
        // lastNotifiedPosition is kept, so the loading row moves to the new end and fires again
        // there. Appending 20 to 20 items moves it from 20 to 40.
        synchronized (items) {
            items.addAll(objects);
            notifyDataSetChanged();
        }
    }

    @Override
    public void prependItems(ArrayList objects) {
        synchronized (items) {
            items.addAll(0, objects);
            // Shifts the remembered loading-row position by the number of prepended items, so the
            // same row does not fire again. With 20 items the loading row is 20; after prepending
            // 5 it is 25.
            lastNotifiedPosition += objects.size();
            notifyDataSetChanged();
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;

        // The loading row passes the article before it (position - 1) as the anchor. It is never
        // bound while the list is empty, because getCount is then 0.
        if (getItemViewType(position) == 1) {
            // the loading row asks for more items once per position
            if (lastNotifiedPosition != position) {
                if (loadMoreListener != null) {
                    // The position is stored before the callback, so a rebind of this row during
                    // or after the call does not ask again.
                    lastNotifiedPosition = position;
                    loadMoreListener.onItemFocused((Article) getItem(position - 1));
                }
            }

            view = loadingView;
        } else {

            Article item = (Article) items.get(position);
            // Every bound article is flagged pending, and the phone controller's mark-visible
            // action collects articles with this flag.
            item.pending = true;
            SwipeViewHolder holder;

            // Only card rows reach this branch. With two view types the list hands back only card
            // views here, so a non-null convertView carries a SwipeViewHolder tag.
            if (convertView == null) {
                view = View.inflate(context, R.layout.item_card, null);

                view.setOnClickListener(cardClickListener);
                view.setOnLongClickListener(cardLongClickListener);

                // Each newly inflated card gets its own swipe touch listener. The row click and
                // layout listeners are shared by all cards.
                ItemTouchListener swipeState = new ItemTouchListener(context, new CompositeTouchDelegate(view));
                view.setOnTouchListener(swipeState);
                view.addOnLayoutChangeListener(layoutChangeListener);

                holder = new SwipeViewHolder();
                holder.swipeState = swipeState;
                holder.primaryActionView = (ImageView) view.findViewById(R.id.primary_action);
                holder.titleView = (TextView) view.findViewById(R.id.title);
                holder.channelView = (TextView) view.findViewById(R.id.channel);
                holder.dateView = (TextView) view.findViewById(R.id.date);
                holder.secondaryActionView = (ImageView) view.findViewById(R.id.secondary_action);
                // The holder is tagged on the action buttons so the shared click listeners can
                // find the row.
                holder.secondaryActionView.setTag(holder);
                holder.secondaryActionView.setOnClickListener(secondaryClickListener);

                holder.primaryActionView.setClickable(true);

                holder.primaryActionView.setTag(holder);
                holder.primaryActionView.setOnClickListener(primaryClickListener);
                holder.imageView = (ImageView) view.findViewById(R.id.image);
                holder.summaryView = (TextView) view.findViewById(R.id.description);

                // The recycle branch below casts this tag back to SwipeViewHolder.
                view.setTag(holder);

            } else {
                view = convertView;
                // A recycled card keeps its holder, swipe listener and action listeners; only the
                // bound data below changes.
                holder = (SwipeViewHolder) view.getTag();
            }

            // Set on every bind, because a recycled view may now show a different position.
            holder.position = position;

            // Padding is saved here, before the text appearances below are applied.
            int paddingTop = view.getPaddingTop();
            int paddingRight = view.getPaddingRight();
            int paddingBottom = view.getPaddingBottom();
            int paddingLeft = view.getPaddingLeft();

            holder.titleView.setText(HtmlUtils.toDisplayText(item.title));


            // Both branches set all three styles, so a recycled card never keeps the styles of its
            // previous article.
            if (item.isRead()) {
                holder.titleView.setTextAppearance(context, R.style.CardReadTitleText);
                holder.dateView.setTextAppearance(context, R.style.ReadDateText);
                holder.channelView.setTextAppearance(context, R.style.ReadChannelText);
            } else {
                holder.titleView.setTextAppearance(context, R.style.CardUnreadTitleText);
                holder.dateView.setTextAppearance(context, R.style.UnreadDateText);
                holder.channelView.setTextAppearance(context, R.style.UnreadChannelText);
            }

            // setTextAppearance may change the padding, so restore it
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            dateBuilder.delete(0, dateBuilder.length());
            // Shows only the time for today's articles and a date otherwise. If that call throws,
            // the fixed pattern is used instead.
            try {
                dateBuilder.append(DateUtils.formatSameDayTime(item.publishedAt, System.currentTimeMillis(), DateFormat.MEDIUM, DateFormat.SHORT));
            } catch (Throwable t) {
                // The fallback pattern gives day, short month name, four-digit year and a comma,
                // then 24-hour hours and minutes.
                dateBuilder.append(dateFormat.format(item.publishedAt));
            }
            holder.dateView.setText(dateBuilder.toString());


            // Both slots are rebound each time, since a recycled card would otherwise keep the old
            // icon and visibility.
            bindAction(holder.primaryActionView, leftAction, item);
            bindAction(holder.secondaryActionView, rightAction, item);

            // Articles with a tag list id above 0 show the tag title; others show their URL.
            if (item.tagList.id > 0) {
                holder.channelView.setText(item.tagList.name);
            } else {
                holder.channelView.setText(item.sourceTitle);
            }


            String imageUrl = item.imageUrl;


            // When images are turned off, or the URL is null or empty, the image is hidden and the
            // description text is shown instead.
            if (imagesEnabled && imageUrl != null && imageUrl.length() > 0) {
                // The image tag holds the URL last requested for this view. The same URL is not
                // reloaded. A different one first clears the old bitmap so a recycled card does
                // not show the previous image.
                String tag = (String) holder.imageView.getTag();
                if (tag == null || !tag.equals(imageUrl)) {
                    holder.imageView.setImageBitmap(null);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.imageView.setTag(imageUrl);
                    // Visibility and tag are set before the load starts, so the tag already names
                    // the URL being loaded.
                    imageLoader.loadImage(imageUrl, holder.imageView, imageWidth, imageHeight, false);
                }
                // The color filter is set on every bind, even for an unchanged URL, so an article
                // that turns read goes gray on its next bind.
                if (item.isRead()) {
                    holder.imageView.setColorFilter(grayFilter);
                } else {
                    holder.imageView.setColorFilter(null);
                }
                // With an image shown the description is hidden, and the else branch does the
                // reverse.
                holder.summaryView.setVisibility(View.GONE);
            } else {
                holder.imageView.setVisibility(View.GONE);
                // Clearing the tag makes the next image bind on this view load again, even for a
                // URL it showed earlier.
                holder.imageView.setTag(null);
                holder.summaryView.setText(item.description);
                holder.summaryView.setVisibility(View.VISIBLE);
                if (item.isRead()) {
                    holder.summaryView.setTextAppearance(context, R.style.ReadDescriptionText);
                } else {
                    holder.summaryView.setTextAppearance(context, R.style.UnreadDescriptionText);
                }
            }
        }
        return view;
    }

    /**
     * Visibility and icon are chosen separately, so ITEM_ACTION_NONE hides the view yet still
     * falls to the last branch. Any code other than share, web or mark-read gets the star icon,
     * selected when the article is flagged. Mark-read is selected when the article is read, and
     * share and web leave the selected state untouched.
     */
    private void bindAction(ImageView view, int action, Article item) {
        if (action == ReaderConstants.ITEM_ACTION_NONE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        if (action == ReaderConstants.ITEM_ACTION_SHARE) {
            view.setBackgroundResource(shareButtonRes);
        } else if (action == ReaderConstants.ITEM_ACTION_WEB) {
            view.setBackgroundResource(webButtonRes);
        } else if (action == ReaderConstants.ITEM_ACTION_MARK_READ) {
            view.setBackgroundResource(checkButtonRes);
            view.setSelected(item.isRead());
        } else {
            view.setBackgroundResource(starButtonRes);
            view.setSelected(item.flagged);
        }

    }

    @Override
    public void notifyLastItem() {
        // Unlike the loading row, this asks every time it is called and does not touch
        // lastNotifiedPosition.
        if (loadMoreListener != null) {
            synchronized (items) {
                // Needs at least one item; an empty list makes get(-1) throw.
                loadMoreListener.onItemFocused((Article) items.get(items.size() - 1));
            }
        }
    }

    @Override
    public void setPositionListener(PositionListener positionListener) {
        // Setting or clearing the listener adds or removes the loading row in getCount, but no
        // change is notified here.
        this.loadMoreListener = positionListener;
    }

    @Override
    public void setActionListener(ArticleActionListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * These listeners are created once and shared by every row. They find their row through view
     * tags.
     */
    private View.OnClickListener primaryClickListener = new CardPrimaryActionClickListener(this);

    private View.OnClickListener secondaryClickListener = new CardSecondaryActionClickListener(this);
    private View.OnClickListener cardClickListener = new ItemClickListener(this);

    private View.OnLongClickListener cardLongClickListener = new CardLongClickListener(this);

    /**
     * Added to each card as it is inflated, alongside that card's own touch listener.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new TouchDelegateLayoutListener(this);

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}

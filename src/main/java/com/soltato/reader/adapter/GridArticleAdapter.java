package com.soltato.reader.adapter;

import android.content.Context;
import android.content.res.Resources;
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
import com.soltato.reader.widget.ClipTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Adapter for article rows with two configurable action buttons. Binding the last row notifies the
 * load-more listener.
 */
public class GridArticleAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList items;
    ArticleActionListener actionListener;
    private LoadMoreListener loadMoreListener;
    private ImageLoader imageLoader;

    private View.OnClickListener primaryActionClick;
    private View.OnClickListener secondaryActionClick;
    private View.OnClickListener itemClick;
    private View.OnLongClickListener itemLongClick;

    private int imageMaxWidth;
    private int imageMaxHeight;

    private int unreadBackgroundRes;
    private int readBackgroundRes;

    private int primaryActionMode;
    private int secondaryActionMode;
    private int descriptionColor;

    private int starIconRes;
    private int shareIconRes;
    private int webIconRes;
    private int checkIconRes;

    private boolean imagesEnabled;

    private StringBuilder dateBuilder = new StringBuilder();
    private static DateFormat dateFormat = new SimpleDateFormat( "d MMM yyyy',' HH:mm a" );

    AdapterView.OnItemClickListener itemClickListener;
    AdapterView.OnItemLongClickListener itemLongClickListener;

    /**
     * Preferences and theme values are read once here, so later changes are not seen by this
     * adapter.
     */
    public GridArticleAdapter( Context context )
    {
        this.context = context;
        this.items = new ArrayList();
        this.imageLoader = ImageLoader.getInstance();

        this.primaryActionClick = new PrimaryActionListener( this );
        this.secondaryActionClick = new SecondaryActionListener( this );
        this.itemClick = new ItemClickForwarder( this );
        this.itemLongClick = new ItemLongClickForwarder( this );
        // Article images are requested at 300 by 150.
        this.imageMaxWidth = 300;
        this.imageMaxHeight = 150;

        this.imagesEnabled = AppSettings.isDisplayImages();
        this.primaryActionMode = AppSettings.getPrimaryItemAction();
        this.secondaryActionMode = AppSettings.getSecondaryItemAction();

        // One TypedValue is reused, so each result is copied out before the next resolve
        // overwrites it.
        final TypedValue typedValue = new TypedValue();

        // resolve the attributes
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute( R.attr.magazineUnreadCellBackground, typedValue, true );
        this.unreadBackgroundRes = typedValue.resourceId;

        theme.resolveAttribute( R.attr.magazineReadCellBackground, typedValue, true );
        this.readBackgroundRes = typedValue.resourceId;

        theme.resolveAttribute( R.attr.magazineDescriptionColor, typedValue, true );
        // The description color is taken from data, the resolved color value, not from a resource
        // id.
        this.descriptionColor = typedValue.data;

        theme.resolveAttribute( R.attr.starButton, typedValue, true );
        this.starIconRes = typedValue.resourceId;

        theme.resolveAttribute( R.attr.menuIconShareOther, typedValue, true );
        this.shareIconRes = typedValue.resourceId;

        theme.resolveAttribute( R.attr.menuIconWeb, typedValue, true );
        this.webIconRes = typedValue.resourceId;

        theme.resolveAttribute( R.attr.checkButton, typedValue, true );
        this.checkIconRes = typedValue.resourceId;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem( int position )
    {
        synchronized ( items )
        {
            return position < items.size() ? items.get( position ) : null;
        }
    }

    @Override
    public long getItemId( int position )
    {
        // Ids are positions, so they change when items are inserted or removed.
        return position;
    }

    /**
     * Returns the live list, not a copy. The lock is released as soon as it returns.
     */
    public ArrayList getItems()
    {
        synchronized ( items )
        {
            return this.items;
        }
    }

    /**
     * Empties the list under its lock and notifies observers.
     */
    public void clear()
    {
        synchronized ( items )
        {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Appends under the list's lock and notifies observers.
     */
    public void addItems( ArrayList list )
    {
        synchronized ( items )
        {
            items.addAll( list );
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        boolean reloadImage;
        String imageUrl;
        Article article;
        ArticleViewHolder holder = null;

        /* Check if we are supposed to load more data */
        if ( position == items.size() - 1 )
        {
            // Fires on every bind of the last row, so the listener can get the same article
            // several times.
            if ( loadMoreListener != null )
            {
                loadMoreListener.onItemBound( (Article) getItem( position ) );
            }
        }

        article = (Article) items.get( position );
        article.pending = true;

        if ( convertView == null )
        {
            convertView = View.inflate( context, R.layout.grid_item, null );
            convertView.setOnClickListener( itemClick );
            convertView.setOnLongClickListener( itemLongClick );

            holder = new ArticleViewHolder();

            holder.primaryActionView = (ImageView) convertView.findViewById( R.id.primary_action );
            holder.titleView = (TextView) convertView.findViewById( R.id.title );
            holder.channelView = (TextView) convertView.findViewById( R.id.channel );
            holder.dateView = (TextView) convertView.findViewById( R.id.date );
            holder.secondaryActionView = (ImageView) convertView.findViewById( R.id.secondary_action );

            holder.secondaryActionView.setTag( holder );
            holder.secondaryActionView.setOnClickListener( secondaryActionClick );

            holder.primaryActionView.setClickable( true );
            holder.primaryActionView.setTag( holder );
            holder.primaryActionView.setOnClickListener( primaryActionClick );

            holder.imageView = (ImageView) convertView.findViewById( R.id.image );
            holder.descriptionView = (ClipTextView) convertView.findViewById( R.id.description );
            // The description size is set once at inflation, since all rows share it.
            holder.descriptionView.setTextSize( 16f );

            convertView.setTag( holder );
        }
        else
        {
            holder = (ArticleViewHolder) convertView.getTag();
        }

        holder.position = position;

        // Padding is read before the restyling below and written back after it, so the row keeps
        // the padding it had when binding began.
        int paddingTop = convertView.getPaddingTop();
        int paddingRight = convertView.getPaddingRight();
        int paddingBottom = convertView.getPaddingBottom();
        int paddingLeft = convertView.getPaddingLeft();

        holder.titleView.setText( HtmlUtils.fromHtml( article.title ) );

        if ( article.isRead() )
        {
            holder.titleView.setTextAppearance( context, R.style.ReadTitleText );
            holder.dateView.setTextAppearance( context, R.style.ReadDateText );
            holder.channelView.setTextAppearance( context, R.style.ReadChannelText );
        }
        else
        {
            holder.titleView.setTextAppearance( context, R.style.UnreadTitleText );
            holder.dateView.setTextAppearance( context, R.style.UnreadDateText );
            holder.channelView.setTextAppearance( context, R.style.UnreadChannelText );
        }

        // Size and color are set after setTextAppearance, which would otherwise replace them with
        // the style's values.
        holder.titleView.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 20f );
        holder.titleView.setTextColor( 0xFF33B5E5 );
        convertView.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );

        // The builder is shared by all binds, so it is emptied first and binding must stay on one
        // thread.
        dateBuilder.delete( 0, dateBuilder.length() );

        try
        {
            // Shows only the time for articles published today and the date otherwise. If this
            // throws, the fixed pattern is used instead.
            dateBuilder.append( DateUtils.formatSameDayTime( article.publishedAt,
                    System.currentTimeMillis(),
                    DateFormat.MEDIUM,
                    DateFormat.SHORT ) );
        }
        catch ( Throwable e )
        {
            dateBuilder.append( dateFormat.format( article.publishedAt ) );
        }

        holder.dateView.setText( dateBuilder.toString() );

        applyActionStyle( holder.primaryActionView, primaryActionMode, article );
        applyActionStyle( holder.secondaryActionView, secondaryActionMode, article );

        // Articles whose tag list id is above zero show its title as the channel; others show
        // their url.
        if ( article.tagList.id > 0 )
        {
            holder.channelView.setText( article.tagList.name );
        }
        else
        {
            holder.channelView.setText( article.sourceTitle );
        }

        holder.descriptionView.setText( article.description );
        holder.descriptionView.setTextColor( descriptionColor );

        imageUrl = article.imageUrl;
        reloadImage = false;

        // The image is cleared and hidden first so a recycled row does not keep the previous
        // article's image or an empty image area.
        holder.imageView.setImageBitmap( null );
        holder.imageView.setVisibility( View.GONE );

        // Loading starts only when images are enabled and the url is not empty.
        if ( imagesEnabled )
        {
            if ( imageUrl != null &&
                    imageUrl.length() > 0 )
            {
                holder.imageView.setVisibility( View.VISIBLE );

                imageLoader.loadImage( imageUrl, holder.imageView, imageMaxWidth, imageMaxHeight, reloadImage );
            }
        }

        return convertView;
    }


    /**
     * ITEM_ACTION_NONE hides the button. Share and web only set an icon, and mark-read is selected
     * when the article is read. Any other value gets the star, selected when the article is
     * flagged.
     */
    private void applyActionStyle( ImageView button, int action, Article article )
    {
        if ( action == ReaderConstants.ITEM_ACTION_NONE )
        {
            button.setVisibility( View.GONE );
        }
        else
        {
            button.setVisibility( View.VISIBLE );
        }

        if ( action == ReaderConstants.ITEM_ACTION_SHARE )
        {
            button.setBackgroundResource( shareIconRes );
        }
        else if ( action == ReaderConstants.ITEM_ACTION_WEB )
        {
            button.setBackgroundResource( webIconRes );
        }
        else if ( action == ReaderConstants.ITEM_ACTION_MARK_READ )
        {
            button.setBackgroundResource( checkIconRes );
            button.setSelected( article.isRead() );
        }
        else
        {
            button.setBackgroundResource( starIconRes );
            button.setSelected( article.flagged );
        }
    }

    /**
     * Pass null to stop load-more callbacks.
     */
    public void setLoadMoreListener( LoadMoreListener l )
    {
        this.loadMoreListener = l;
    }

    public void setOnItemClickListener( AdapterView.OnItemClickListener listener )
    {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener( AdapterView.OnItemLongClickListener listener )
    {
        itemLongClickListener = listener;
    }

    public void setActionListener( ArticleActionListener listener )
    {
        actionListener = listener;
    }
}

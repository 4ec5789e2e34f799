/*
 * Card-style variant of ItemsFragment that always uses CardArticleAdapter. Once the activity
 * exists, it restyles the list without dividers, with 56 dp of top and bottom padding, the theme's
 * magazine background and a scroll listener tied to the action bar.
 */
package com.soltato.reader;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;

import com.soltato.reader.adapter.CardArticleAdapter;
import com.soltato.reader.adapter.ArticleListAdapter;
import com.soltato.reader.util.DensityUtils;
import com.soltato.widget.QuickReturnListView;

public class CardItemsFragment extends ItemsFragment
{
    int headerOffset = 0;
    QuickReturnListView listView;

    @Override
    protected ArticleListAdapter createAdapter(Context context, int type)
    {
        // The type argument is ignored; every list gets card rows.
        return new CardArticleAdapter(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        listView = (QuickReturnListView)getListView();
        listView.setDivider(null);
        listView.setDividerHeight(0);
        int padding = (int)(DensityUtils.dpToPx(56.0F, getActivity()));
        listView.setPadding(0, padding, 0, padding);
        // With clipping off, cards scroll through the padded areas, while the padding keeps the
        // first and last cards clear of the bars at rest.
        listView.setClipToPadding(false);

        TypedValue typedValue = new TypedValue();
        // Resolves the theme attribute to a drawable resource id, so the background follows the
        // active theme.
        getActivity().getTheme().resolveAttribute(R.attr.magazineBackground, typedValue, true);
        listView.setBackgroundResource(typedValue.resourceId);

        listView.setOnScrollListener(new ActionBarScrollListener(this));
    }

}

/*
 * Handles taps on the grid. The adapter's cached article supplies only its id, and the full
 * article is fetched from the current connection mode. If it is found, the fragment marks it read
 * and reports the selection with its position. If not, the tap is ignored.
 */
package com.soltato.reader;

import android.view.View;
import android.widget.AdapterView;

import com.soltato.reader.model.Article;

class GridItemClickListener implements AdapterView.OnItemClickListener {
    final GridItemsFragment owner;

    GridItemClickListener(GridItemsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Article cached = (Article) owner.itemsAdapter.getItem(position);
        Article article = Application.getInstance().getConnectionMode().getItem(cached.id);

        if (null != article) {
            owner.markAsRead(cached, article);
            owner.dispatchItemSelected(article, position);
        }
    }
}

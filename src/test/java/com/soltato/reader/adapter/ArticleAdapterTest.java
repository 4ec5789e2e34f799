/*
 * Checks two list adapters against in-memory articles that are never stored: the card adapter must
 * take read states from a sync's pair of id sets, and the detail row, when recycled across rows,
 * must bring its image back after a row without one. Articles are built by a small helper holding
 * only an id and a read state.
 */
package com.soltato.reader.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.View;

import com.soltato.reader.AppSettings;
import com.soltato.reader.R;
import com.soltato.reader.ReaderTestRunner;
import com.soltato.reader.TestProcess;
import com.soltato.reader.model.Article;
import com.soltato.reader.model.TagList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(ReaderTestRunner.class)
public class ArticleAdapterTest {

    /**
     * Builds a bare article with just the fields the adapter needs; every other field keeps its
     * default.
     */
    private static Article article(String externalId, int readState) {
        Article article = new Article();
        article.externalId = externalId;
        article.readState = readState;
        return article;
    }

    @Test
    public void cardListTakesReadStateFromSync() {
        CardArticleAdapter adapter = new CardArticleAdapter(RuntimeEnvironment.getApplication());
        Article unread = article("item/1", 0);
        Article read = article("item/2", 1);
        ArrayList<Article> items = new ArrayList<Article>();
        items.add(unread);
        items.add(read);
        adapter.setItems(items);

        // The first set marks item/1 read and the second marks item/2 unread, so both rows flip
        // state; an adapter that ignored the call would fail both assertions.
        adapter.updateReadState(Collections.singleton("item/1"), Collections.singleton("item/2"));

        assertTrue(((Article) adapter.getItem(0)).isRead());
        assertFalse(((Article) adapter.getItem(1)).isRead());
    }

    @Test
    public void detailRowShowsTheSameImageAgainAfterAnArticleWithout() {
        TestProcess.network(false);
        // themed as the app's screens are
        ArticleListAdapter adapter = new ArticleListAdapter(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), AppSettings.getTheme()), 3);
        ArrayList<Article> items = new ArrayList<Article>();
        // Rows 0 and 2 carry the same image URL and row 1 has none.
        for (int i = 0; i < 3; i++) {
            Article article = article("item/" + i, 0);
            article.tagList = new TagList();
            // the image URL, as the store keeps it
            article.imageUrl = i == 1 ? null : "http://images.example.com/river.png";
            items.add(article);
        }
        adapter.setItems(items);

        // One row view is created and then passed back as the recycled view for rows 1 and 2, so
        // any state left by the image-less row 1 is still on it when row 2 is bound.
        View row = adapter.getView(0, null, null);
        adapter.getView(1, row, null);
        adapter.getView(2, row, null);

        // The image hidden for row 1 must be visible again for row 2, even though its URL equals
        // the one row 0 showed.
        assertEquals(View.VISIBLE, row.findViewById(R.id.image).getVisibility());
    }
}

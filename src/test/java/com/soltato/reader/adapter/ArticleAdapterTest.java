package com.soltato.reader.adapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soltato.reader.ReaderTestRunner;
import com.soltato.reader.model.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(ReaderTestRunner.class)
public class ArticleAdapterTest {

    private static Article article(String externalId, int readState) {
        Article article = new Article();
        article.externalId = externalId;
        article.readState = readState;
        return article;
    }

    @Test
    public void cardListTakesReadStateFromSync() {
        ArticleAdapter adapter = new ArticleAdapter(RuntimeEnvironment.getApplication());
        Article unread = article("item/1", 0);
        Article read = article("item/2", 1);
        ArrayList<Article> items = new ArrayList<Article>();
        items.add(unread);
        items.add(read);
        adapter.setItems(items);

        adapter.updateReadState(Collections.singleton("item/1"), Collections.singleton("item/2"));

        assertTrue(((Article) adapter.getItem(0)).isRead());
        assertFalse(((Article) adapter.getItem(1)).isRead());
    }
}

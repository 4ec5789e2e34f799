package com.soltato.reader.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;

import com.soltato.reader.AppSettings;
import com.soltato.reader.ReaderTestRunner;
import com.soltato.reader.model.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(ReaderTestRunner.class)
public class ItemsMagazineViewTest {

    private static ArrayList<Article> articles(int from, int count) {
        ArrayList<Article> list = new ArrayList<Article>();
        for (int i = from; i < from + count; i++) {
            Article article = new Article();
            article.id = i + 1;
            article.link = "http://example.com/" + i;
            article.title = "Article " + i;
            article.content = "<p>Text of article " + i + "</p>";
            list.add(article);
        }
        return list;
    }

    /** Pages follow each other without gaps, each holding min..max articles, up to the last article. */
    private static void assertPagesCover(ItemsMagazineView view, int total) {
        int next = 0;
        for (PageInfo page : view.pages) {
            assertEquals(next, page.index);
            assertTrue("page of " + page.count, page.count >= view.getMinItemsPerPage()
                    && page.count <= view.getMaxItemsPerPage());
            next += page.count;
        }
        assertEquals(total, next);
    }

    @Test
    public void articlesAreSplitIntoPagesOfMinToMaxAcrossBatches() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), AppSettings.getTheme());
        // The page sizes are random, so the split is checked over many views.
        for (int run = 0; run < 30; run++) {
            ItemsMagazineView view = new ItemsMagazineView(context, null);
            view.appendItems(articles(0, 10));
            assertPagesCover(view, 10);

            view.appendItems(articles(10, 7));
            assertPagesCover(view, 17);
        }
    }

    @Test
    public void pagingOnRecyclesThePageViewsAndShowsEachPagesArticles() {
        ItemsMagazineView view = new ItemsMagazineView(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), AppSettings.getTheme()), null);
        view.appendItems(articles(0, 60));
        int pageCount = view.pages.size();
        for (int page = 1; page < pageCount; page++) {
            view.pageView.setDisplayedChild(view.pageView.getDisplayedChild() + 1);
            assertTrue(view.pageView.getChildCount() <= 3);
            assertEquals(page, view.pageOffset + view.pageView.getDisplayedChild());

            PageInfo info = view.pages.get(page);
            WeightedView[] cells = ((MagazineLayoutView) view.pageView.getChildAt(view.pageView.getDisplayedChild())).getCells();
            assertEquals(info.count, cells.length);
            for (int i = 0; i < cells.length; i++) {
                assertEquals(view.getItem(info.index + i), ((MagazineCell) cells[i].view).getItem());
            }
        }
    }
}

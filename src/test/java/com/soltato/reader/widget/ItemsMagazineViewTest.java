/*
 * Exercises ItemsMagazineView and MagazineCell with made-up articles: the split of articles into
 * pages, the recycling of page views while paging, a touch during a page animation, the scroll
 * offset of the first measure, and the card a resized cell takes. measure gives a view an exact
 * size and lays it out, as a parent would.
 */
package com.soltato.reader.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;

import com.soltato.reader.AppSettings;
import com.soltato.reader.R;
import com.soltato.reader.ReaderTestRunner;
import com.soltato.reader.model.Article;
import com.soltato.reader.model.TagList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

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
            article.tagList = new TagList();
            list.add(article);
        }
        return list;
    }

    /** Pages follow each other without gaps, each holding min..max articles, up to the last article. */
    private static void assertPagesCover(ItemsMagazineView view, int total) {
        // next is where the following page must start. A page starting anywhere else leaves a gap
        // or overlaps the one before, and after the loop next must equal total, so no article is
        // left out.
        int next = 0;
        for (PageInfo page : view.pages) {
            assertEquals(next, page.index);
            assertTrue("page of " + page.count, page.count >= view.getMinItemsPerPage()
                    && page.count <= view.getMaxItemsPerPage());
            next += page.count;
        }
        assertEquals(total, next);
    }

    private static ContextThemeWrapper context() {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), AppSettings.getTheme());
    }

    private static void measure(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void articlesAreSplitIntoPagesOfMinToMaxAcrossBatches() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), AppSettings.getTheme());
        // The page sizes are random, so the split is checked over many views.
        for (int run = 0; run < 30; run++) {
            ItemsMagazineView view = new ItemsMagazineView(context, null);
            view.appendItems(articles(0, 10));
            assertPagesCover(view, 10);

            // With 17 articles the pages must still run from 0 to 16 in order with legal sizes,
            // whatever split the first batch was given.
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
        // The loop counts on page 0 being shown at the start, so after k steps page k must be
        // showing.
        for (int page = 1; page < pageCount; page++) {
            view.pageView.setDisplayedChild(view.pageView.getDisplayedChild() + 1);
            // However many pages there are, at most three page views exist. pageOffset is the page
            // number of child 0, so the shown page is pageOffset plus the shown child.
            assertTrue(view.pageView.getChildCount() <= 3);
            assertEquals(page, view.pageOffset + view.pageView.getDisplayedChild());

            PageInfo info = view.pages.get(page);
            WeightedView[] cells = ((MagazineLayoutView) view.pageView.getChildAt(view.pageView.getDisplayedChild())).getCells();
            assertEquals(info.count, cells.length);
            for (int i = 0; i < cells.length; i++) {
                // Cell i of a page shows the article at that page's index plus i.
                assertEquals(view.getItem(info.index + i), ((MagazineCell) cells[i].view).getItem());
            }
        }
    }

    @Test
    public void aTouchDuringAPageAnimationCatchesThePage() {
        ItemsMagazineView view = new ItemsMagazineView(context(), null);
        view.appendItems(articles(0, 30));
        measure(view, 480, 800);
        // The scroll to page 1 is started but not run; the down and up land in the middle of the
        // 480x800 view while it is under way.
        view.pageView.smoothScrollToPage(1);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 240, 400, 0));
        // Two seconds of main-looper time lets anything the touch posted run out.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // computeScroll is called by hand, as drawing would call it, so the scroller's state is
        // taken up before isBusy is read.
        view.pageView.computeScroll();
        view.pageView.computeScroll();
        assertFalse(view.pageView.isBusy());
    }

    @Test
    public void theFirstMeasureReportsTheOffsetOfThePageSelectedBeforeIt() {
        ItemsMagazineView view = new ItemsMagazineView(context(), null);
        view.appendItems(articles(0, 30));
        final int[] offset = new int[1];
        view.pageView.setOnScrollListener((x, y) -> offset[0] = x);
        // The selection is set before any measure, to the first article of page 1.
        view.setSelection(view.pages.get(1).index);
        measure(view, 480, 800);
        // 480 is the width given to measure, so page 1 lies one view width from the start, and the
        // first measure must already report it.
        assertEquals(480, offset[0]);
    }

    @Test
    public void aResizedCellTakesTheCardForItsNewSizeOnRefresh() {
        MagazineCell cell = new MagazineCell(context());
        cell.setItem(articles(0, 1).get(0));
        measure(cell, 300, 300);
        // A square cell is refreshed, then resized to a wide 600x200. The card in child 0 must
        // have an image view without another refresh.
        cell.refresh();
        measure(cell, 600, 200);
        assertNotNull(cell.getChildAt(0).findViewById(R.id.image));
    }
}

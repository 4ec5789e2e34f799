/*
 * Launches MainActivity in each layout, checks which controller it picks, opens the Tech tag and
 * its first article, and compares the shown article with the first item. A second test checks that
 * the magazine loads another batch when its reader asks past the last loaded article.
 */
package com.soltato.reader;

import static org.junit.Assert.assertEquals;

import com.soltato.reader.model.Article;
import com.soltato.reader.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Each of the seven screen layouts opens a tag and an article. */
@RunWith(ReaderTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutOpensATagAndAnArticle() throws Exception {
		// Columns: layout name, subscriptions on the sidebar, tablet screen, and the controller
		// class expected for that mix.
		Object[][] variants = {
				{ "Classic", false, false, PhoneMainController.class },
				{ "Classic", true, false, PhoneDrawerController.class },
				{ "Magazine", false, false, MagazineMainController.class },
				{ "Magazine", true, false, MainScreenController.class },
				{ "Cards", true, false, CardMainController.class },
				{ "Classic", true, true, MainController.class },
				{ "Magazine", true, true, MainLayoutController.class },
		};
		AppRun.setUp(true);
		for (Object[] v : variants) {
			AppRun.useLayout((String) v[0], (Boolean) v[1], (Boolean) v[2]);
			final MainActivity activity = AppRun.launch().get();
			String name = ((Class) v[3]).getSimpleName();
			assertEquals(v[3], activity.contentDelegate.getClass());
			AppRun.openFeed(activity, "Tech", 5);
			AppRun.openFirstItem(activity);
			AppRun.waitFor(name + " article", () -> AppRun.shownArticle(activity) != null);
			Article shown = AppRun.shownArticle(activity);
			// The controller's name is the assertion message, so a failure shows which layout went
			// wrong.
			assertEquals(name, ((Article) AppRun.items(activity).get(0)).id, shown.id);
			activity.finish();
		}
	}

	@Test
	public void theMagazineLoadsTheNextBatchPastItsLastArticle() throws Exception {
		StubServer.Account account = AppRun.setUp(true);
		// With 30 more articles the feed holds more than one batch; the first load brings 16.
		account.addArticles("http://tech.example.net/feed", 30);
		AppRun.useLayout("Magazine", true, false);
		final MainActivity activity = AppRun.launch().get();
		AppRun.openFeed(activity, "Daily Tech", 16);
		MagazineItemsFragment magazine = (MagazineItemsFragment) AppRun.fragment(activity, R.id.frag_items);
		// the reader's pager asks for the article after the last one loaded
		magazine.getItem(16);
		AppRun.waitFor("the next batch", () -> AppRun.itemCount(activity) == 32);
	}
}

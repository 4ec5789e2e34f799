package com.soltato.reader;

import static org.junit.Assert.assertEquals;

import com.soltato.reader.model.Article;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Each of the seven screen layouts opens a tag and an article. */
@RunWith(ReaderTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutOpensATagAndAnArticle() throws Exception {
		Object[][] variants = {
				{ "Classic", false, false, PhoneMainController.class },
				{ "Classic", true, false, PhoneReaderActivity.class },
				{ "Magazine", false, false, MagazineReaderActivity.class },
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
			assertEquals(name, ((Article) AppRun.items(activity).get(0)).id, shown.id);
			activity.finish();
		}
	}
}

package com.soltato.reader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.soltato.reader.AppSettings;
import com.soltato.reader.ReaderTestRunner;
import com.soltato.reader.TestProcess;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.model.Article;
import com.soltato.reader.model.TagList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The daily clean-up keeps the configured number of newest articles, and starred ones.
 */
@RunWith(ReaderTestRunner.class)
public class ArticleCleanUpTest {

	@Test
	public void cleanUpKeepsTheNewestArticlesAndStarredOnes() throws Exception {
		TestProcess.fresh().getSharedPreferences(AppSettings.prefsName, Context.MODE_PRIVATE).edit()
				.putString("keep_max_items", "3").commit();
		ReaderStore.clearAll();
		TagList feed = new TagList();
		feed.externalId = "feed/a";
		ReaderStore.saveFeed(feed);
		for (int i = 1; i <= 6; i++) {
			Article a = new Article();
			a.externalId = "item" + i;
			a.title = "Item " + i;
			a.publishedAt = i;
			a.fetchedAt = i * 1000L;
			a.flagged = i == 1;
			a.tagList = feed;
			ReaderStore.saveItem(a);
		}

		Robolectric.buildService(CleanUpService.class).create().get().onHandleIntent(new Intent());

		assertEquals(4, ReaderStore.countItems());
		assertNotNull(ReaderStore.loadItemByOriginalId("item1", ReaderStore.itemQuery, null));
		assertNull(ReaderStore.loadItemByOriginalId("item3", ReaderStore.itemQuery, null));
		assertNotNull(ReaderStore.loadItemByOriginalId("item4", ReaderStore.itemQuery, null));
	}
}

/*
 * Checks the store's rules for paging, counting, tagging, read and shared state, sync jobs and
 * content cleaning, using only static ReaderStore calls. Each test starts from the same fill: a
 * fresh process and an empty store holding one feed, one label subscription and five items. Items
 * keep their assigned store ids, so later calls can reload them or compare against them.
 */
package com.soltato.reader.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soltato.reader.ReaderTestRunner;
import com.soltato.reader.TestProcess;
import com.soltato.reader.model.Article;
import com.soltato.reader.model.Category;
import com.soltato.reader.model.ReadStateSyncJob;
import com.soltato.reader.model.SyncJob;
import com.soltato.reader.model.TagList;
import com.soltato.reader.query.item.ItemQuery;
import com.soltato.reader.query.item.ItemQueryOldestFirst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/**
 * The store rules the item lists, counts and sync jobs rest on, through the contents provider.
 */
@RunWith(ReaderTestRunner.class)
public class ReaderStoreTest {

	/**
	 * The feed every filled item belongs to; saveFeed gives it its store id.
	 */
	TagList feed;
	/**
	 * The label that items 3 to 5 carry as an attachment.
	 */
	Category tag;
	/**
	 * The five filled items in publish order; index 2 is item3.
	 */
	List<Article> items = new ArrayList<Article>();

	/** One feed with five items published at 10..50, the first two read; the last three tagged. */
	@Before
	public void fill() throws Exception {
		TestProcess.fresh();
		ReaderStore.clearAll();
		feed = new TagList();
		feed.name = "Feed";
		feed.externalId = "feed/a";
		ReaderStore.saveFeed(feed);
		// The label's id string matches the attachment the items carry, which is how saveItem
		// links them to it.
		tag = new Category(0, (byte) 2, "user/-/label/A");
		tag.label = "A";
		ReaderStore.saveSubscription(tag);
		for (int i = 1; i <= 5; i++) {
			Article a = new Article();
			a.externalId = "item" + i;
			a.title = "Item " + i;
			a.content = "<p>Text " + i + "</p>";
			a.publishedAt = i * 10;
			a.fetchedAt = i * 10;
			// Items 1 and 2 start read, so three items are unread.
			a.readState = i <= 2 ? 1 : 0;
			a.tagList = feed;
			if (i >= 3) {
				a.attachments = new ArrayList<String>();
				a.attachments.add("user/-/label/A");
			}
			assertTrue(ReaderStore.saveItem(a));
			items.add(a);
		}
	}

	/**
	 * Maps a raw result list to external ids, keeping the store's order so the tests can compare
	 * ordering.
	 */
	private static List<String> ids(ArrayList list) {
		List<String> ids = new ArrayList<String>();
		for (Article a : (ArrayList<Article>) list) ids.add(a.externalId);
		return ids;
	}

	@Test
	public void pagesFollowTheSortOrderAroundTheAnchor() {
		// item3, published at 30, is the middle item, so there are two items on each side of it.
		Article anchor = items.get(2);
		// With no anchor and a limit of 2, the two newest come back. With the anchor and byte 2,
		// the page is the items past it in newest-first order (item2, item1). With byte 1 it is
		// the items before it, nearest first (only item4 with limit 1) but still listed newest
		// first.
		assertEquals(java.util.Arrays.asList("item5", "item4"),
				ids(ReaderStore.loadItems(new ItemQuery(feed.id, -1, false, null, (byte) 2, 2), ReaderStore.itemQuery, null)));
		assertEquals(java.util.Arrays.asList("item2", "item1"),
				ids(ReaderStore.loadItems(new ItemQuery(feed.id, -1, false, anchor, (byte) 2, 10), ReaderStore.itemQuery, null)));
		// Before the anchor: the nearest ones, still newest first.
		assertEquals(java.util.Arrays.asList("item4"),
				ids(ReaderStore.loadItems(new ItemQuery(feed.id, -1, false, anchor, (byte) 1, 1), ReaderStore.itemQuery, null)));
		// A feed id of -1 spans all feeds and gives the same two newer items.
		assertEquals(java.util.Arrays.asList("item5", "item4"),
				ids(ReaderStore.loadItems(new ItemQuery(-1, -1, false, anchor, (byte) 1, Integer.MAX_VALUE), ReaderStore.itemQuery, null)));
		// The oldest-first query turns the order around, so the items past the anchor are the
		// newer ones, in ascending order.
		assertEquals(java.util.Arrays.asList("item4", "item5"),
				ids(ReaderStore.loadItems(new ItemQueryOldestFirst(feed.id, -1, false, anchor, (byte) 2, 10), ReaderStore.itemQuery, null)));
		// The third argument set to true keeps only the three unread items.
		assertEquals(java.util.Arrays.asList("item5", "item4", "item3"),
				ids(ReaderStore.loadItems(new ItemQuery(-1, -1, true, null, (byte) 2, 10), ReaderStore.itemQuery, null)));
	}

	@Test
	public void aTagCountsEachItemOnceAndMarksOnlyItsItemsRead() {
		// Tagging the whole feed links items 3..5 a second time.
		ReaderStore.tagFeedItems(feed, tag);
		// Items 3 to 5 are now linked to the label twice, yet the count stays 5, the unread count
		// stays 3 and the page holds five rows, so duplicate links are counted once.
		assertEquals(5, ReaderStore.countItems(new ItemQuery(-1, tag.id, false, null, (byte) 2, 1)));
		assertEquals(3, ReaderStore.unreadCountsByTag().get(tag.id));
		assertEquals(5, ReaderStore.loadItems(new ItemQuery(-1, tag.id, false, null, (byte) 2, 100), ReaderStore.itemQuery, null).size());

		ReaderStore.untagFeedItems(feed, tag);
		Category other = new Category(0, (byte) 2, "user/-/label/B");
		ReaderStore.saveSubscription(other);
		ReaderStore.tagFeedItems(feed, other);
		ReaderStore.saveItem(withTag("item6", "user/-/label/A"));

		// Only item6 is marked; items 3 to 5 of the feed, now tagged with B, stay unread, which is
		// why the feed still counts 3.
		assertEquals(1, ReaderStore.markRead(tag.id, -1));
		assertEquals(0, ReaderStore.unreadCountForTag(tag.id));
		assertEquals(3, ReaderStore.unreadCountForFeed(feed.id));
	}

	@Test
	public void aTagSavedAfterTheCachesAreResetLeavesTheOtherTagsFound() {
		// The label B saved after the caches were cleared must not hide label A when item6 is
		// saved.
		ReaderStore.resetCaches();
		Category other = new Category(0, (byte) 2, "user/-/label/B");
		ReaderStore.saveSubscription(other);

		ReaderStore.saveItem(withTag("item6", "user/-/label/A"));

		// Items 3 to 5 plus item6 give 4 unread.
		assertEquals(4, ReaderStore.unreadCountForTag(tag.id));
	}

	/**
	 * Builds an unread item published at 60, newer than every filled item, so it heads
	 * newest-first pages.
	 */
	private Article withTag(String id, String tagId) {
		Article a = new Article();
		a.externalId = id;
		a.title = id;
		a.publishedAt = 60;
		a.tagList = new TagList(0);
		a.attachments = new ArrayList<String>();
		a.attachments.add(tagId);
		return a;
	}

	@Test
	public void aChangeReplacesThePendingOppositeJob() {
		Article item = items.get(3);
		// The first toggle marks the unread item4 read and queues a job; the second works on a
		// fresh copy from the store so that it sees the read state.
		ReaderStore.toggleRead(item);
		SyncJob job = ReaderStore.toggleRead(ReaderStore.loadItem(item.id, ReaderStore.itemQuery, null));

		ArrayList jobs = ReaderStore.loadJobs(1000);
		// The second change removes the first job, leaving one job whose params and action come
		// from the second toggle, and the item is unread again.
		assertEquals(1, jobs.size());
		assertEquals(job.params, ((SyncJob) jobs.get(0)).params);
		assertEquals(2, ((ReadStateSyncJob) jobs.get(0)).action);
		assertFalse(ReaderStore.loadItem(item.id, ReaderStore.itemQuery, null).isRead());
	}

	@Test
	public void sharedStateIsReadBackFromATagPage() {
		ReaderStore.shareItem(items.get(4));
		// Item5 is the newest of the labelled items, so a one-item label page returns it with its
		// saved state loaded.
		Article loaded = (Article) ReaderStore.loadItems(new ItemQuery(-1, tag.id, false, null, (byte) 2, 1),
				ReaderStore.itemQuery, null).get(0);
		assertEquals("item5", loaded.externalId);
		assertTrue(loaded.saved);
		ReaderStore.toggleShared(loaded);
		assertFalse(ReaderStore.loadItem(loaded.id, ReaderStore.itemQuery, null).saved);
	}

	@Test
	public void aDuplicateOriginalIdKeepsTheStoredItem() {
		Article again = new Article();
		again.externalId = "item1";
		again.title = "Again";
		again.tagList = feed;
		// Saving another item with the same external id succeeds, but gets the stored item's id
		// and adds no row.
		assertTrue(ReaderStore.saveItem(again));
		assertEquals(items.get(0).id, again.id);
		assertEquals(5, ReaderStore.countItems());
		assertEquals(items.get(0).id, ReaderStore.getItemIdByOriginalId("item1"));
		// An unknown external id comes back as 0, not as an error.
		assertEquals(0, ReaderStore.getItemIdByOriginalId("unknown"));
	}

	@Test
	public void aNewItemIsStoredWithItsContentProcessed() {
		Article a = new Article();
		a.externalId = "processed";
		a.title = "A <b>bold</b> title";
		// The body ends with an iframe, a feedflare block and a 1x1 tracking image, all of which
		// must be dropped.
		a.content = "<p>Body text.</p><iframe src=\"http://ads.example.com/\"></iframe>"
				+ "<div class=\"feedflare\"><a href=\"http://feeds.feedburner.com/~ff/x?a=1\"><img src=\"http://feeds.feedburner.com/~ff/x?i=1\"></a></div>"
				+ "<img src=\"http://feeds.feedburner.com/~r/x/~4/abc\" height=\"1\" width=\"1\"/>";
		a.tagList = feed;
		ReaderStore.saveItem(a);

		Article stored = ReaderStore.loadItem(a.id, ReaderStore.itemQuery, null);
		// Markup is stripped from the title, only the paragraph is left in the content, and the
		// description is its plain text.
		assertEquals("A bold title", stored.title);
		assertEquals("<p>Body text.</p>", stored.content);
		assertEquals("Body text.", stored.description);
	}

	@Test
	public void theTextBetweenAVideoObjectAndALaterEmbedIsKept() {
		Article a = withTag("videos", "user/-/label/A");
		// An object with a movie param is followed by a paragraph and then an embed; cleaning the
		// content must keep the paragraph and turn the embed into a link to its src.
		a.content = "<object><param name=\"movie\" value=\"http://v.example.com/a.swf\"></object>"
				+ "<p>Between the videos.</p><embed src=\"http://v.example.com/b.swf\"></embed>";
		ReaderStore.saveItem(a);

		String stored = ReaderStore.loadItem(a.id, ReaderStore.itemQuery, null).content;
		assertTrue(stored, stored.contains("<p>Between the videos.</p>"));
		assertTrue(stored, stored.contains("<a href=\"http://v.example.com/b.swf\">"));
	}
}

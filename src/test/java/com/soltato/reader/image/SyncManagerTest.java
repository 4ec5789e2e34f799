/*
 * Runs SyncManager against the stub server's account and checks the store and the server after
 * each sync. Every test signs in, clears the store and sets the first-sync flag, so the first
 * syncNow is a full load of 13 articles in five feeds. Later syncs, a single feed refresh,
 * immediate star changes, image downloads, the saved subscription tree and the built-in mobilizer
 * build on that state.
 */
package com.soltato.reader.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.soltato.reader.AppSettings;
import com.soltato.reader.Application;
import com.soltato.reader.OfflineSyncStrategy;
import com.soltato.reader.ReaderTestRunner;
import com.soltato.reader.TestProcess;
import com.soltato.reader.model.Article;
import com.soltato.reader.model.Category;
import com.soltato.reader.model.TagList;
import com.soltato.reader.model.TreeNode;
import com.soltato.reader.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Sync against the stub server, signed in to its Fenrira account.
 */
@RunWith(ReaderTestRunner.class)
public class SyncManagerTest {

	/**
	 * The stub feed most tests read from or add articles to; in the store its id carries a "feed/"
	 * prefix.
	 */
	static final String NEWS = "http://news.example.com/rss";

	StubServer.Account account;

	@Before
	public void signIn() throws Exception {
		TestProcess.signedIn();
		account = TestProcess.stub().account(StubServer.FENRIRA);
		ReaderStore.clearAll();
		// Makes the next syncNow run as a first, full sync.
		AppSettings.setFirstSync(true);
	}

	@Test
	public void fullSyncFillsTheStoreAndSendsQueuedChanges() {
		List<String> news = account.entryIds(NEWS);
		String unread = news.get(0);
		String toStar = news.get(1);
		assertFalse(account.isRead(unread));
		assertFalse(account.isStarred(toStar));
		Article read = new Article();
		read.externalId = unread;
		// These changes are made before anything is stored, so they can only go out as queued jobs
		// on the next sync.
		ReaderStore.markItemRead(read);
		Article star = new Article();
		star.externalId = toStar;
		ReaderStore.starItem(star);

		// The full load brings 13 articles, and the two queued changes reach the server, leaving
		// no jobs.
		assertEquals(13, SyncManager.getInstance().syncNow());

		assertTrue(account.isRead(unread));
		assertTrue(account.isStarred(toStar));
		assertEquals(0, ReaderStore.loadJobs(1000).size());

		List<String> folders = new ArrayList<String>();
		for (Category c : (List<Category>) ReaderStore.loadSubscriptions()) {
			if (c.type == 2) folders.add(c.label);
		}
		assertTrue(folders.containsAll(java.util.Arrays.asList("News", "Tech", "Podcasts")));
		assertEquals(5, ReaderStore.loadFeeds(ReaderStore.allFeedsQuery).size());
		assertEquals(13, ReaderStore.countItems());

		TagList newsFeed = ReaderStore.loadFeedByOriginalId("feed/" + NEWS, ReaderStore.allFeedsQuery);
		// Unread counts per feed and overall must match what the server reports.
		assertEquals(account.unreadCount("feed/" + NEWS), ReaderStore.unreadCountsByFeed().get(newsFeed.id));
		assertEquals(account.unreadCount(null), ReaderStore.unreadCountAll());
		Article stored = ReaderStore.loadItemByOriginalId(toStar, ReaderStore.itemQuery, null);
		assertTrue(stored.flagged);
	}

	@Test
	public void aFullLoadOfJobsTheServerRefusesStaysQueuedAndTheSyncEnds() throws Exception {
		SyncManager.getInstance().syncNow();
		// Fast sync is switched on and 1000 read jobs for unknown items are queued before the
		// tokens expire, so every send is refused.
		Application.getInstance().getSharedPreferences(AppSettings.prefsName, Context.MODE_PRIVATE).edit()
				.putBoolean("fast_sync", true).commit();
		for (int i = 0; i < 1000; i++) {
			Article read = new Article();
			read.externalId = "gone" + i;
			ReaderStore.markItemRead(read);
		}
		TestProcess.stub().expireTokens();

		// The sync runs on a daemon thread so that a sync that never ends cannot keep the test or
		// the JVM alive; the wait gives up after 30 seconds.
		Thread sync = new Thread(() -> SyncManager.getInstance().syncNow());
		sync.setDaemon(true);
		sync.start();
		TestProcess.until("the sync's end", 30000, () -> !sync.isAlive());

		// All 1000 jobs are still queued once the sync has ended.
		assertEquals(1000, ReaderStore.loadJobs(2000).size());
	}

	@Test
	public void secondSyncBringsOnlyTheNewArticle() {
		SyncManager.getInstance().syncNow();
		String added = account.addArticles(NEWS, 1).get(0);

		// The second sync adds only the one new article, for 14 in total.
		assertEquals(1, SyncManager.getInstance().syncNow());

		assertEquals(14, ReaderStore.countItems());
		assertNotNull(ReaderStore.loadItemByOriginalId(added, ReaderStore.itemQuery, null));
	}

	@Test
	public void aStarIsSentAtOnceAndLeavesNoJob() {
		SyncManager.getInstance().syncNow();
		String id = account.entryIds(NEWS).get(0);
		Article item = ReaderStore.loadItemByOriginalId(id, ReaderStore.itemQuery, null);

		// applyChange returns true once the star is on the server, so no job is queued for it.
		assertTrue(SyncManager.getInstance().applyChange(ReaderStore.toggleStarred(item)));

		assertTrue(account.isStarred(id));
		assertEquals(0, ReaderStore.loadJobs(1000).size());
	}

	@Test
	public void refreshingOneFeedBringsItsNewArticle() {
		SyncManager.getInstance().syncNow();
		String added = account.addArticles(NEWS, 1).get(0);
		TagList news = ReaderStore.loadFeedByOriginalId("feed/" + NEWS, ReaderStore.allFeedsQuery);

		// The -1 and the feed id ask for that feed alone, and the new article must be stored under
		// it.
		SyncManager.getInstance().refreshFeed(-1, news.id);

		assertEquals(news.id, ReaderStore.loadItemByOriginalId(added, ReaderStore.itemQuery, null).tagList.id);
	}

	@Test
	public void imagesOfSyncedArticlesAreDownloaded() throws Exception {
		Application.getInstance().getSharedPreferences(AppSettings.prefsName, Context.MODE_PRIVATE).edit()
				.putBoolean("download_images", true).commit();
		SyncManager.getInstance().syncNow();

		List<String> images = new ArrayList<String>();
		for (String id : account.entryIds(NEWS)) {
			Article item = ReaderStore.loadItemByOriginalId(id, ReaderStore.itemQuery, null);
			// Only one article of the news feed has an image, so exactly one download is expected.
			if (item.imageUrl != null) images.add(item.imageUrl);
		}
		assertEquals(1, images.size());
		ImageCache cache = ImageCache.getInstance();
		// Downloads run in the background, so the test polls for up to 10 seconds.
		TestProcess.until("the image downloaded", 10000, () -> cache.isCached(images.get(0)));
		assertTrue(cache.isCached(images.get(0)));
	}

	@Test
	public void anImageWhoseConnectionDropsMidwayIsNotCached() throws Exception {
		// Port 0 takes a free loopback port, and the backlog of 1 is enough for the single
		// request.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread serve = new Thread(() -> {
			try (Socket s = server.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
				// Reads the request headers up to the blank line, then promises 1000 bytes, sends
				// 10 and closes the socket.
				while (!request.readLine().isEmpty()) { }
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n0123456789".getBytes("US-ASCII"));
			} catch (IOException e) { }
		});
		serve.start();
		String url = "http://127.0.0.1:" + server.getLocalPort() + "/img/cut.png";

		// The cut-off body must make the download fail and leave nothing in the cache.
		assertFalse(ImageCache.getInstance().downloadImage(url));
		assertFalse(ImageCache.getInstance().isCached(url));
		server.close();
	}

	@Test
	public void theSubscriptionTreeComesBackFromItsFileWithOrderAndCounts() {
		SyncManager.getInstance().syncNow();
		// Dropping the in-memory subscriptions and reloading them makes the tree come from the
		// saved file, not from the sync.
		ReaderStore.invalidateSubscriptions();
		ReaderStore.loadSubscriptionsFile();

		ArrayList tree = ReaderStore.loadSubscriptionList(Application.getInstance(), false, new OfflineSyncStrategy());
		// The first node is the all-items entry holding the server's total unread count.
		TreeNode all = (TreeNode) tree.get(0);
		assertEquals(account.unreadCount(null), all.unreadCount);
		TreeNode tech = null;
		for (TreeNode node : (ArrayList<TreeNode>) tree) {
			if ("Tech".equals(node.title)) tech = node;
		}
		// The Tech folder keeps its sort id and its two feeds, each with a sort id of its own.
		assertNotNull(tech.sortId);
		assertEquals(2, tech.children.size());
		for (TreeNode feed : (ArrayList<TreeNode>) tech.children) {
			assertNotNull(feed.sortId);
		}
	}

	@Test
	public void articlesOfAFeedSetToTheBuiltInMobilizerGetTheirPage() {
		SyncManager.getInstance().syncNow();
		TagList news = ReaderStore.loadFeedByOriginalId("feed/" + NEWS, ReaderStore.allFeedsQuery);
		// The mobilizer is set before the new article is synced, so only that article's content is
		// replaced, and it is set back to No afterward.
		AppSettings.setFeedMobilizer(news.id, "BuiltIn");
		String added = account.addArticles(NEWS, 1).get(0);

		SyncManager.getInstance().syncNow();
		AppSettings.setFeedMobilizer(news.id, "No");

		String content = ReaderStore.loadItemByOriginalId(added, ReaderStore.itemQuery, null).content;
		// The stored content starts with a marker comment holding the feed's text, followed by the
		// fetched page.
		assertTrue(content.startsWith("<!-- ORIGINAL "));
		String page = content.substring(content.indexOf(" ORIGINAL -->"));
		assertTrue(page.contains("</h1>"));
	}
}

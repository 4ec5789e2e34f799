/*
 * Signs in to the stub server's Old Reader service the way the app does, through AuthClient and
 * SessionManager. It then checks ReaderService's calls against the account state the stub keeps:
 * feeds and labels, newest-first paging with a continuation, fetching only newer articles, marking
 * read, and renaming and deleting a label.
 */
package com.sybera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenrira.ReaderService;
import com.fenrira.model.Article;
import com.fenrira.model.Category;
import com.fenrira.model.Feed;
import com.fenrira.model.Label;
import com.google.reader.StubServerTestBase;
import com.soltato.reader.AppSettings;
import com.soltato.reader.ReaderTestRunner;
import com.soltato.reader.image.SessionManager;
import com.soltato.reader.stub.StubServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(ReaderTestRunner.class)
public class OldReaderClientTest extends StubServerTestBase {

    @Override
    protected String service() {
        return StubServer.OLD_READER;
    }

    /** Signs in as the sign-in page and its task do. */
    private ReaderService signIn() {
        // The stub's ClientLogin accepts only the seeded email and password and answers with the
        // account's current token.
        String token = new AuthClient(AppSettings.serverUrl("https://theoldreader.com"), StubServer.EMAIL,
                StubServer.PASSWORD).getToken();
        assertNotNull(token);
        AppSettings.setFeedService("The Old Reader");
        SessionManager.updateAccount(token);
        assertEquals(account.userId(), AppSettings.getUserId());
        return SessionManager.getSyncClient();
    }

    private String label(String name) {
        return "user/" + account.userId() + "/label/" + name;
    }

    @Test
    public void signInListFetchNewerAndMarkRead() throws Exception {
        ReaderService client = signIn();

        Feed news = null;
        for (Object o : client.getFeeds()) {
            if (((Feed) o).getId().equals("feed/" + NEWS)) {
                news = (Feed) o;
            }
        }
        // A seeded feed filed in News lists that single folder, as a full label id carrying the
        // user's uid.
        assertEquals(Collections.singletonList(label("News")), news.getCategories());
        List<String> labels = new ArrayList<String>();
        for (Object o : client.getLabels()) {
            labels.add(((Label) o).getId());
        }
        assertTrue(labels.contains(client.getStarredStreamId()));
        assertTrue(labels.contains(label("Tech")));

        // A page of 5 from the reading list, newest first; the continuation must be set because
        // more entries remain.
        Category first = client.fetchPage(null, 0, false, "newest", 5, null);
        assertEquals(5, first.getEntries().size());
        assertNotNull(first.getContinuation());
        long since = ((Article) first.getEntries().get(2)).getCrawledAt();
        // The stub tells s, ms, µs and ns apart by size, so whatever unit the client sends, since
        // means the same crawl time and only the two newer entries pass.
        Category newer = client.fetchPage(null, since, false, "newest", 30, null);
        assertEquals(2, newer.getEntries().size());
        for (Object o : newer.getEntries()) {
            assertTrue(((Article) o).getCrawledAt() > since);
        }

        // The newest entry of NEWS, which must start out unread.
        String unread = account.entryIds(NEWS).get(0);
        assertFalse(account.isRead(unread));
        client.markRead(Collections.singletonList(unread));
        assertTrue(account.isRead(unread));
    }

    @Test
    public void refusedSignInGivesNoToken() {
        // With a wrong password the stub answers 403, and the client must give null rather than
        // throw.
        assertNull(new AuthClient(server.baseUrl(), StubServer.EMAIL, "wrong").getToken());
    }

    @Test
    public void renamedLabelCanBeDeleted() throws Exception {
        ReaderService client = signIn();

        // The stub moves the label's subscriptions, entry tags and stored ordering to the new name
        // along with the label.
        String renamed = client.renameLabel(label("News"), "Headlines");
        assertEquals(label("Headlines"), renamed);
        assertTrue(account.labels().contains("Headlines"));

        // Deleted by the id that rename returned; the label must then be gone from the account.
        client.deleteLabel(renamed);
        assertFalse(account.labels().contains("Headlines"));
    }
}

/*
 * Tests FenriraClient and OAuthClient against the stub server. authorize opens the authorize URL
 * without following redirects. signIn pulls the code out of the redirect, swaps it for an access
 * token and builds a client whose user id must match the stub account. The tests cover listing
 * feeds and labels, paging with a continuation, marking read, refused authorization, and
 * refreshing an expired token through SessionManager. They also cover renaming, moving and
 * deleting folders, and subscribing.
 */
package com.fenrira.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenrira.model.Article;
import com.fenrira.model.Category;
import com.fenrira.model.Feed;
import com.fenrira.model.Label;
import com.fenrira.ReaderService;
import com.google.reader.HttpStatusException;
import com.google.reader.StubServerTestBase;
import com.soltato.reader.AppSettings;
import com.soltato.reader.ReaderTestRunner;
import com.soltato.reader.image.SessionManager;
import com.soltato.reader.stub.StubServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(ReaderTestRunner.class)
public class FenriraClientTest extends StubServerTestBase {

    /**
     * Rebuilt before every test, because each test gets a fresh stub at its own base URL.
     */
    private OAuthClient oauth;

    @Override
    protected String service() {
        return StubServer.FENRIRA;
    }

    @Before
    public void oauthClient() {
        oauth = new OAuthClient(server.baseUrl(), "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
    }

    /** Loads the authorize page as the sign-in WebView does and returns where it redirects. */
    private String authorize() throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(oauth.getAuthorizationUrl()).openConnection();
        // With redirects off, the 302 stays visible and its Location header still holds the code
        // or error that the sign-in WebView would catch.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        return page.getHeaderField("Location");
    }

    private FenriraClient signIn() throws Exception {
        // The regex keeps only the code parameter: a Location of ".../cb?state=s&code=abc&x=1"
        // gives "abc". If there is no code parameter, the whole string comes back unchanged.
        String code = authorize().replaceFirst(".*[?&]code=([^&]*).*", "$1");
        String token = oauth.requestAccessToken(code);
        assertNotNull(token);
        FenriraClient client = new FenriraClient(server.baseUrl(), token);
        assertEquals(account.userId(), client.getUserInfo().getUserId());
        return client;
    }

    private String category(String name) {
        // Label ids have the form "user/<userId>/category/<name>"; for user 9 and News that is
        // "user/9/category/News".
        return "user/" + account.userId() + "/category/" + name;
    }

    @Test
    public void signInListFetchAndMarkRead() throws Exception {
        FenriraClient client = signIn();

        Feed news = null;
        for (Object o : client.getFeeds()) {
            if (((Feed) o).getId().equals("feed/" + NEWS)) {
                news = (Feed) o;
            }
        }
        assertEquals("Example News", news.getTitle());
        assertEquals(Collections.singletonList(category("News")), news.getCategories());
        Set<String> labels = new HashSet<String>();
        for (Object o : client.getLabels()) {
            labels.add(((Label) o).getId());
        }
        // The labels list holds the category folders and also the starred stream's id.
        assertTrue(labels.containsAll(Arrays.asList(category("News"), category("Tech"), client.getStarredStreamId())));

        Category first = client.fetchPage(null, 0, false, "newest", 5, null);
        assertEquals(5, first.getEntries().size());
        assertNotNull(first.getContinuation());
        // Passing the first page's continuation asks for the next five. ids.add returns false on a
        // duplicate, so the loop fails if the two pages share any article.
        Category second = client.fetchPage(null, 0, false, "newest", 5, first.getContinuation());
        Set<String> ids = new HashSet<String>();
        for (Object o : first.getEntries()) {
            ids.add(((Article) o).getId());
        }
        for (Object o : second.getEntries()) {
            assertTrue(ids.add(((Article) o).getId()));
        }
        Article newest = (Article) first.getEntries().get(0);
        // The newest article in the whole reading list comes from the tech feed, shown by its
        // origin id.
        assertEquals("A phone that lasts a week on one charge", newest.getTitle());
        assertEquals("feed/http://tech.example.net/feed", newest.getOriginId());

        String unread = account.entryIds(NEWS).get(0);
        assertFalse(account.isRead(unread));
        client.markRead(Collections.singletonList(unread));
        assertTrue(account.isRead(unread));
    }

    @Test
    public void refusedSignInGivesNoToken() throws Exception {
        // With authorization denied, the redirect carries error=access_denied instead of a code.
        // An unknown code gets a null token, and an unknown token makes any API call throw
        // HttpStatusException with 401.
        server.setDenyAuthorization(true);
        assertTrue(authorize().contains("error=access_denied"));
        assertNull(oauth.requestAccessToken("not-a-code"));

        try {
            new FenriraClient(server.baseUrl(), "not-a-token").fetchPage(null, 0, false, "newest", 5, null);
            fail();
        } catch (HttpStatusException e) {
            assertEquals(401, e.statusCode);
        }
    }

    @Test
    public void expiredTokenIsRefreshedOnceAndTheCallRepeated() throws Exception {
        String code = authorize().replaceFirst(".*[?&]code=([^&]*).*", "$1");
        String token = oauth.requestAccessToken(code);
        // The server URL and refresh token go into AppSettings before updateAccount, so the client
        // from SessionManager can refresh. After expireTokens, getFeeds still returns 5 feeds. The
        // stored access token then equals the stub's current one and differs from the first token.
        AppSettings.setServerUrl(server.baseUrl());
        AppSettings.setRefreshToken(oauth.getRefreshToken());
        AppSettings.setFeedService("Fenrira");
        SessionManager.updateAccount(token);
        ReaderService client = SessionManager.getSyncClient();
        server.expireTokens();

        assertEquals(5, client.getFeeds().size());
        assertEquals(account.accessToken(), AppSettings.getAccessToken());
        assertFalse(token.equals(AppSettings.getAccessToken()));
    }

    @Test
    public void folderEditsReachTheServer() throws Exception {
        FenriraClient client = signIn();

        // Renaming keeps the label id built from the old name and changes only its title.
        assertEquals(category("News"), client.renameLabel(category("News"), "Новости"));
        assertEquals("Новости", account.labelTitle("News"));

        client.removeFeedLabel("feed/" + NEWS, category("News"));
        client.editSubscription("feed/" + NEWS, category("Tech"));
        // Removing News and then adding Tech leaves the feed in Tech alone.
        assertEquals(Collections.singleton("Tech"), account.labelsOf(NEWS));

        client.deleteLabel(category("Podcasts"));
        assertFalse(account.labels().contains("Podcasts"));
    }

    @Test
    public void subscribingFilesTheFeedUnderItsAddress() throws Exception {
        FenriraClient client = signIn();

        // The feed is subscribed by its plain address, with no "feed/" prefix, and the stub files
        // it under that address.
        client.subscribe("http://cooking.example.org/feed");
        assertTrue(account.subscriptions().contains("http://cooking.example.org/feed"));
    }
}

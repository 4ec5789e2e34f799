/*
 * Tests the Ridly sync client against the stub server. signIn swaps the "ah" token for a session
 * cookie, stores the settings and hands the cookie to SessionManager, which supplies the
 * ReaderService. The tests then list feeds, fetch a page, read and change the unread-id set, and
 * expect a refused token to yield no cookie. The last test expects an expired cookie to fail the
 * first call with 401 and the second call to succeed.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.fenrira.ReaderService;
import com.fenrira.model.Category;
import com.fenrira.model.Feed;
import com.google.reader.HttpStatusException;
import com.google.reader.StubServerTestBase;
import com.soltato.reader.AppSettings;
import com.soltato.reader.Application;
import com.soltato.reader.ReaderTestRunner;
import com.soltato.reader.image.GoogleAuthCookie;
import com.soltato.reader.image.SessionManager;
import com.soltato.reader.stub.StubServer;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(ReaderTestRunner.class)
public class RidlyClientTest extends StubServerTestBase {

    @Override
    protected String service() {
        return StubServer.RIDLY;
    }

    /** Signs in as the account chooser's task does, with the Google account's "ah" token. */
    private ReaderService signIn() {
        String cookie = new GoogleAuthCookie(Application.getInstance(), StubServer.EMAIL)
                .fetchSessionCookie(StubServer.AH_TOKEN);
        assertNotNull(cookie);
        // The feed service and account name are written before updateAccount. The user id check
        // right after shows that updateAccount filled in AppSettings' user id from the session.
        AppSettings.setFeedService("Ridly");
        AppSettings.setAccountName(StubServer.EMAIL);
        SessionManager.updateAccount(cookie);
        assertEquals(account.userId(), AppSettings.getUserId());
        return SessionManager.getSyncClient();
    }

    @Test
    public void signInListFetchAndSyncReadState() throws Exception {
        ReaderService client = signIn();

        boolean listed = false;
        for (Object o : client.getFeeds()) {
            // The |= keeps listed true once any feed matches, whatever the order of the list.
            listed |= ((Feed) o).getId().equals("feed/" + NEWS);
        }
        assertTrue(listed);
        Category page = client.fetchPage(null, 0, true, "newest", 5, null);
        assertEquals(5, page.getEntries().size());

        // The read-state sync asks for the unread ids of the whole reading list (a null stream).
        String unread = account.entryIds(NEWS).get(0);
        // The null stream asks for the whole reading list. The 1000 limit is above the seed's
        // unread count, since the size must equal unreadCount(null).
        Set ids = client.fetchIds(null, 0, true, "newest", 1000, null);
        assertEquals(account.unreadCount(null), ids.size());
        assertTrue(ids.contains(unread));

        client.markRead(Collections.singletonList(unread));
        assertTrue(account.isRead(unread));
        assertFalse(client.fetchIds(null, 0, true, "newest", 1000, null).contains(unread));
    }

    @Test
    public void refusedSignInGivesNoCookie() {
        // A token the stub does not accept gives a null cookie rather than an exception.
        assertNull(new GoogleAuthCookie(Application.getInstance(), StubServer.EMAIL).fetchSessionCookie("wrong"));
    }

    @Test
    public void expiredCookieIsRenewedFromTheGoogleAccount() throws Exception {
        Account google = new Account(StubServer.EMAIL, "com.google");
        AccountManager accounts = AccountManager.get(Application.getInstance());
        // The Google account with its "ah" token in AccountManager is the source the expired
        // cookie is renewed from.
        accounts.addAccountExplicitly(google, null, null);
        accounts.setAuthToken(google, "ah", StubServer.AH_TOKEN);
        ReaderService client = signIn();
        // After the tokens expire, the first call still fails with 401 and is not retried. The
        // next call works with the renewed cookie and gets all 5 feeds.
        server.expireTokens();

        try {
            client.getFeeds();
            fail();
        } catch (Exception e) {
            assertEquals(401, ((HttpStatusException) e).statusCode);
        }
        assertEquals(5, client.getFeeds().size());
    }
}

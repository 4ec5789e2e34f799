/*
 * Tests sign-in from the provider chooser against a stub server started before each test: an OAuth
 * page in a WebView for Fenrira, a Google account for Ridly, and email with password for The Old
 * Reader. The activity keeps its current page under the tag "Page", and choose swaps the chooser
 * for a service page by tapping its row. A successful sign-in finishes the activity, starts
 * MainActivity and stores the service, credentials and user id, which assertSignedIn checks
 * against the stub's account for that service.
 */
package com.soltato.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.soltato.reader.image.SessionManager;
import com.soltato.reader.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** Sign-in through the provider chooser for each of the three services, and a refused one. */
@RunWith(ReaderTestRunner.class)
public class SignInTest {
    /**
     * A fresh stub per test answers the authorize and sign-in requests; tests can make it refuse
     * authorization.
     */
    private StubServer stub;
    private AuthorizationActivity activity;

    @Before
    public void setUp() throws Exception {
        stub = UiWait.startStub();
        activity = Robolectric.setupActivity(AuthorizationActivity.class);
    }

    private Fragment page() {
        return activity.getFragmentManager().findFragmentByTag("Page");
    }

    /**
     * Taps the row whose Provider name matches, then waits until the chooser is replaced; an
     * unknown name leaves the chooser in place and the wait fails.
     */
    private void choose(String provider) {
        ListView list = ((ProviderChooserFragment) page()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (provider.equals(((Provider) list.getAdapter().getItem(i)).name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        UiWait.until("the " + provider + " page", () -> !(page() instanceof ProviderChooserFragment));
    }

    /** The browser's part: it opens the authorize page, which answers with a redirect. */
    private String redirectFrom(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the Location header can be read and handed to the
        // WebView's client as the browser would see it.
        c.setInstanceFollowRedirects(false);
        try {
            assertEquals(302, c.getResponseCode());
            return c.getHeaderField("Location");
        } finally {
            c.disconnect();
        }
    }

    /**
     * Fenrira's page holds its WebView as the first child of a FrameLayout.
     */
    private WebView fenriraPage() {
        choose("Fenrira");
        return (WebView) ((FrameLayout) page().getView()).getChildAt(0);
    }

    /** Ridly's page, then a tap on its first Google account. */
    private void chooseGoogleAccount() {
        choose("Ridly");
        ListView list = ((AccountChooserFragment) page()).getListView();
        // The first account row must be the stub's email.
        assertEquals(StubServer.EMAIL, list.getAdapter().getItem(0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    /**
     * Waits for the activity to finish, then checks that it started MainActivity and stored the
     * service, the credentials and the stub account's user id.
     */
    private void assertSignedIn(String service) {
        UiWait.until("the main screen", () -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(service, AppSettings.getFeedService());
        assertTrue(SessionManager.hasCredentials());
        assertEquals(stub.account(service).userId(), AppSettings.getUserId());
    }

    /** Back pops the fragment back stack, and leaves the activity when nothing is left to pop. */
    @Test
    public void backFromAServicePageReturnsToTheChooserAndFromTheChooserLeaves() {
        // The chooser sits on an empty back stack, so back has nothing to pop and leaves the
        // activity.
        assertFalse(activity.getFragmentManager().popBackStackImmediate());

        choose("The Old Reader");
        // Choosing a provider pushed its page onto the back stack, so back returns to the chooser.
        assertTrue(activity.getFragmentManager().popBackStackImmediate());
        assertTrue(page() instanceof ProviderChooserFragment);
    }

    @Test
    public void fenriraSignsInThroughTheOAuthPage() throws Exception {
        WebView web = fenriraPage();
        String redirect = redirectFrom(shadowOf(web).getLastLoadedUrl());
        // The redirect points at a localhost callback, which the app's WebView client intercepts.
        assertTrue(redirect, redirect.startsWith("http://localhost"));

        // true means the client handles the callback itself instead of loading it, which completes
        // sign-in.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));

        assertSignedIn(StubServer.FENRIRA);
    }

    @Test
    public void refusedFenriraAuthorizationShowsItsMessageAndSignsNoOneIn() throws Exception {
        // The stub refuses, so the redirect carries a denial instead of a grant.
        stub.setDenyAuthorization(true);
        WebView web = fenriraPage();

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirectFrom(shadowOf(web).getLastLoadedUrl()));
        // A refusal returns the user to the chooser instead of finishing.
        UiWait.until("the chooser again", () -> page() instanceof ProviderChooserFragment);

        assertEquals(activity.getString(R.string.failed_to_authorize), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(SessionManager.hasCredentials());
    }

    @Test
    public void ridlySignsInWithTheGoogleAccount() {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        Account google = new Account(StubServer.EMAIL, "com.google");
        shadowOf(accounts).addAccount(google);
        // The stored token for type "ah" lets the account manager answer without asking the user.
        accounts.setAuthToken(google, "ah", StubServer.AH_TOKEN);
        chooseGoogleAccount();

        assertSignedIn(StubServer.RIDLY);
        assertEquals(StubServer.EMAIL, AppSettings.getAccountName());
    }

    @Test
    public void aGoogleAccountThatGivesNoTokenShowsTheFailure() {
        // no token, and no authenticator to ask for one
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(StubServer.EMAIL, "com.google"));
        chooseGoogleAccount();

        // Polled because the token request fails in the background before the toast appears.
        UiWait.until("the failure message", () -> activity.getString(R.string.failed_to_authorize).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SessionManager.hasCredentials());
    }

    @Test
    public void aCancelledGoogleConsentIsNotAskedAgain() {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAccount(new Account(StubServer.EMAIL, "com.google"));
        // no token yet: the account's authenticator asks the user to consent
        shadowOf(accounts).addAuthenticator("com.google");
        chooseGoogleAccount();
        // Consent appears as an activity started for a result.
        UiWait.until("the consent screen", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        // After a cancel no second consent request starts, and the user stays on the account
        // chooser.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(page() instanceof AccountChooserFragment);
    }

    @Test
    public void theOldReaderSignsInWithEmailAndPassword() {
        choose("The Old Reader");
        ((EditText) page().getView().findViewById(R.id.email)).setText(" " + StubServer.EMAIL + " ");
        ((EditText) page().getView().findViewById(R.id.password)).setText(StubServer.PASSWORD);

        // Sign-in must succeed even though the email was entered with spaces around it.
        page().getView().findViewById(R.id.sign_in).performClick();

        assertSignedIn(StubServer.OLD_READER);
    }
}

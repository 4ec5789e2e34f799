/*
 * Tests the settings screens, a PreferenceActivity with headers: each header opens its page,
 * changed preferences take effect, clearing the image cache shows progress, and text-to-speech
 * set-up stores the languages found. Every test starts from UiWait.freshProcess. open builds a
 * SettingsActivity directly on one header's fragment, and click fires a preference as a tap would.
 * Background work is awaited through UiWait.until, and posted UI work by idling the main looper.
 */
package com.soltato.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The settings screens: headers, a changed setting, clearing the image cache, text-to-speech set-up. */
@RunWith(ReaderTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        UiWait.freshProcess();
    }

    /**
     * Takes the first fragment the manager holds as the page on screen.
     */
    private static Fragment shown(SettingsActivity screen) {
        return screen.getFragmentManager().getFragments().get(0);
    }

    private static PreferenceFragment open(Class<? extends Fragment> header) {
        // EXTRA_SHOW_FRAGMENT makes PreferenceActivity open straight on that fragment instead of
        // the header list.
        Intent intent = new Intent(Application.getInstance(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, header.getName());
        return (PreferenceFragment) shown(Robolectric.buildActivity(SettingsActivity.class, intent).setup().get());
    }

    private static void click(PreferenceFragment fragment, String key) {
        // performClick with the enclosing screen runs the preference's own click handling,
        // including its listeners.
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
    }

    @Test
    public void everyHeaderOpensItsScreen() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ListView headers = settings.getListView();
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < headers.getAdapter().getCount(); i++) {
            // Passes the position as both position and id, as a tap on that header row would.
            headers.performItemClick(headers.getAdapter().getView(i, null, headers), i, i);
            // Idling the main looper runs the posted fragment transaction before the page is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(settings).getNextStartedActivity();
            // The subscriptions header starts an activity instead of showing a fragment.
            if (next != null) {
                assertEquals(SubscriptionsActivity.class.getName(), next.getComponent().getClassName());
                opened.add("subscriptions");
                continue;
            }
            Fragment page = shown(settings);
            if (page instanceof PreferenceFragment) {
                assertTrue(((PreferenceFragment) page).getPreferenceScreen().getPreferenceCount() > 0);
            } else {
                // The about page's root view is a WebView; its html must contain the application
                // name followed by a space.
                WebView about = (WebView) page.getView();
                String html = shadowOf(about).getLastLoadDataWithBaseURL().data;
                assertTrue(html, html.contains(page.getString(R.string.applicationName) + " "));
            }
            opened.add(page.getClass().getSimpleName());
        }
        // The order here is the header order; a header added, removed or moved must be reflected
        // in this list.
        assertEquals(Arrays.asList("GeneralFragment", "subscriptions", "UIFragment", "DisplayFragment",
                "SynchronizationFragment", "ImageFragment", "NotificationFragment", "AboutFragment"), opened);
    }

    @Test
    public void theSideBarMenuOpensSettings() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Fragment tags = main.getFragmentManager().findFragmentById(R.id.frag_tags);
        assertTrue(tags instanceof SidebarTagsFragment);
        // Drops whatever the launch started, so the next started activity is the one the button
        // opens.
        shadowOf(main).clearNextStartedActivities();

        tags.getView().findViewById(R.id.settings).performClick();

        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changedSettingsTakeEffect() {
        PreferenceFragment general = open(SettingsActivity.GeneralFragment.class);
        // Offline is the starting mode; setting working_mode to online must switch the strategy at
        // once, without a restart.
        assertTrue(Application.getInstance().getConnectionMode() instanceof OfflineSyncStrategy);
        ((ListPreference) general.findPreference("working_mode")).setValue("online");
        assertTrue(Application.getInstance().getConnectionMode() instanceof OnlineSyncStrategy);

        PreferenceFragment ui = open(SettingsActivity.UIFragment.class);
        ListPreference primary = (ListPreference) ui.findPreference("primary_item_action");
        primary.setValue(String.valueOf(ReaderConstants.ITEM_ACTION_SHARE));
        assertEquals(ReaderConstants.ITEM_ACTION_SHARE, AppSettings.getPrimaryItemAction());
        // The list preference's summary shows its chosen entry.
        assertEquals(primary.getEntry(), primary.getSummary());
        // The preference's icon follows the chosen action.
        assertEquals(R.drawable.ic_menu_share_holo_light, shadowOf(primary.getIcon()).getCreatedFromResId());
    }

    @Test
    public void clearingTheImageCacheShowsItsProgressUntilDone() {
        PreferenceFragment images = open(SettingsActivity.ImageFragment.class);
        click(images, "clear_cache");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The progress dialog shows while the cache task runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // cacheTask goes back to null once the background task finishes, so it is polled instead
        // of asserted.
        UiWait.until("the cache cleared", () -> ((SettingsActivity.ImageFragment) images).cacheTask == null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(images.getString(R.string.finished_deleting_images), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textToSpeechSetUpStoresTheSupportedLanguages() {
        // The shadow engine reports only US English as available.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        PreferenceFragment general = open(SettingsActivity.GeneralFragment.class);
        click(general, "configure_tts");
        shadowOf(Looper.getMainLooper()).idle();

        // Set-up first starts the engine's voice-data check for a result.
        Intent check = shadowOf(general.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        // A passing result with an empty intent means voice data is installed, so set-up goes on
        // to create the engine.
        shadowOf(general.getActivity()).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        // The engine's part: it reports that it is ready.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        UiWait.until("the languages", () -> AppSettings.getTtsLanguages() != null);
        // The one available locale is stored as the language tag en-US.
        assertEquals("en-US", AppSettings.getTtsLanguages());
    }
}

/*
 * Drives MainActivity through speaking an article with Robolectric's text-to-speech shadow. setUp
 * resets the process and syncs the stub, and the test opens the first listed article. It then
 * plays the engine's part by hand: it answers the voice-data check and fires the init listener.
 * The options menu is rebuilt so a language can be picked. The speech service's start intent is
 * found among the started services and run directly, and the spoken text must contain the
 * article's title.
 */
package com.soltato.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import com.android.internal.view.menu.MenuBuilder;
import com.soltato.reader.model.Article;
import com.soltato.reader.service.TextToSpeechService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

/** Speaking the shown article: the first time sets text to speech up, then a language is picked. */
@RunWith(ReaderTestRunner.class)
public class SpeakTest {
    @Before
    public void setUp() throws Exception {
        UiWait.signInAndSync(UiWait.startStub());
    }

    /**
     * Calls ContentFragment's getDisplayedItem by reflection; the test treats null as no article
     * shown yet.
     */
    private static Article shown(ContentFragment content) {
        return ReflectionHelpers.callInstanceMethod(content, "getDisplayedItem");
    }

    @Test
    public void speaksTheShownArticle() {
        // Makes the shadow engine report US English as available; the submenu checked below must
        // then list it first.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ItemsFragment items = (ItemsFragment) main.getFragmentManager().findFragmentById(R.id.frag_items);
        ContentFragment content = (ContentFragment) main.getFragmentManager().findFragmentById(R.id.frag_content);
        UiWait.until("the articles", () -> items.getItems().size() > 0);
        ListView list = items.getListView();
        // Clicks row 0 with a view built by the adapter itself, so the list's item-click listener
        // runs as it would for a tap.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        UiWait.until("the article shown", () -> shown(content) != null);
        Article shown = shown(content);

        // No language is known yet: speak sets text to speech up, with the engine's answers.
        shadowOf(main).clickMenuItem(R.id.speak);
        shadowOf(Looper.getMainLooper()).idle();
        // The check activity was started for a result. Replying CHECK_VOICE_DATA_PASS, then firing
        // the shadow engine's init listener with SUCCESS, completes the setup the first speak
        // began.
        Intent check = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        UiWait.until("the languages", () -> AppSettings.getTtsLanguages() != null);

        // The rebuilt menu offers the language; picking it starts the speech service on the article.
        Menu menu = new MenuBuilder(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        MenuItem english = menu.findItem(R.id.speak).getSubMenu().getItem(0);
        assertEquals(Locale.US.getDisplayName(), english.getTitle().toString());
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, english);

        // Started services are queued in order and others can come first, so intents are taken
        // until the one for TextToSpeechService.
        Intent speak = shadowOf(main).getNextStartedService();
        while (!speak.getComponent().getClassName().equals(TextToSpeechService.class.getName())) {
            speak = shadowOf(main).getNextStartedService();
        }
        assertEquals(shown.id, speak.getIntExtra("EXTRA_ITEM_ID", 0));
        // The service is created and started by hand with that intent, and its own engine's init
        // is answered with SUCCESS before the last spoken text is read.
        Robolectric.buildService(TextToSpeechService.class, speak).create().startCommand(0, 1);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        String spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
        assertTrue(spoken, spoken.contains(shown.title));
    }
}

/*
 * Drives the app's background services through Robolectric against the stub server, signed in
 * through the shared base class. Sync, widget mark-as-read and clean-up run as intent services
 * handled on the test thread, and their results are read from the store, the stub account and the
 * shadowed alarm and notification managers. Text-to-speech and the podcast player are started
 * services whose speech engine and media player are shadows, so the tests fire their callbacks by
 * hand.
 */
package com.soltato.reader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import com.soltato.reader.AppSettings;
import com.soltato.reader.ReaderTestRunner;
import com.soltato.reader.SignedInTestBase;
import com.soltato.reader.TestProcess;
import com.soltato.reader.image.ImageCache;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.model.Article;
import com.soltato.reader.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The background services as the app starts them, against the stub server.
 */
@RunWith(ReaderTestRunner.class)
public class BackgroundServicesTest extends SignedInTestBase {

    /**
     * Shadow of the alarm manager, used to find alarms and read their trigger times.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * Creates the sync service and handles one intent on the test thread, so its work is done when
     * the call returns.
     */
    private void runSync() {
        Robolectric.buildIntentService(SynchronizationService.class, new Intent(app, SynchronizationService.class))
                .create().handleIntent();
    }

    /**
     * Returns the first scheduled alarm whose pending intent targets the given service class, or
     * null if none does.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> service) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            if (saved.getComponent() != null && saved.getComponent().getClassName().equals(service.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Probes store ids 1 to 199 one at a time, so items with larger ids are not returned.
     */
    private ArrayList<Article> storedItems() {
        ArrayList<Article> items = new ArrayList<Article>();
        for (int id = 1; id < 200; id++) {
            Article a = ReaderStore.loadItem(id, ReaderStore.itemQuery, null);
            if (a != null) items.add(a);
        }
        return items;
    }

    @Test
    public void syncServiceSyncsFromTheStubNotifiesAndRearmsItsAlarm() throws Exception {
        // Taken before the sync so the rearmed alarm can be bounded on both sides.
        long before = System.currentTimeMillis();
        runSync();

        int unread = ReaderStore.unreadCountAll();
        assertTrue(unread > 0);
        assertEquals(TestProcess.stub().account(StubServer.FENRIRA).unreadCount(null), unread);
        Notification n = notification(1);
        assertNotNull(n);
        String text = shadowOf(n).getContentText().toString();
        // The text must read like "3 new items, 13 unread items", with an optional plural s on
        // each part.
        assertTrue(text, text.matches("\\d+ new items?, " + unread + " unread items?"));

        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(SynchronizationService.class);
        assertNotNull(alarm);
        // The alarm is due 30 minutes after the sync, so it falls between the start time plus 30
        // minutes and now plus 30 minutes.
        long interval = 30 * 60 * 1000L;
        assertTrue(alarm.getTriggerAtMs() >= before + interval && alarm.getTriggerAtMs() <= System.currentTimeMillis() + interval);
    }

    @Test
    public void syncServiceStartedBeforeTheIntervalOnlyRearmsForItsEnd() {
        // A sync recorded 5 minutes ago is inside the 30-minute interval, so the service must skip
        // syncing.
        long lastSync = System.currentTimeMillis() - 5 * 60 * 1000L;
        AppSettings.setLastSync(lastSync);
        runSync();

        assertEquals(0, ReaderStore.unreadCountAll());
        assertNull(notification(1));
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(SynchronizationService.class);
        assertNotNull(alarm);
        // The alarm is set to the end of the interval, which is 25 minutes from now here, not 30
        // minutes from the start of the run.
        assertEquals(lastSync + 30 * 60 * 1000L, alarm.getTriggerAtMs());
    }

    @Test
    public void widgetMarkAllAsReadMarksItsItemsReadHereAndOnTheServer() throws Exception {
        runSync();
        assertTrue(ReaderStore.unreadCountAll() > 0);

        Intent mark = new Intent(app, RefreshWidgetService.class)
                .setAction("com.soltato.reader.action.WIDGET_MARK_AS_READ_ACTION")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        // Handles the widget's mark-as-read action for widget 7, after which the local and server
        // unread counts must both be 0.
        Robolectric.buildIntentService(RefreshWidgetService.class, mark).create().handleIntent();

        assertEquals(0, ReaderStore.unreadCountAll());
        assertEquals(0, TestProcess.stub().account(StubServer.FENRIRA).unreadCount(null));
    }

    @Test
    public void cleanUpRunsFromItsAlarmAndSchedulesTheNextAt3() {
        runSync();
        int stored = ReaderStore.countItems();
        assertTrue(stored > 3);
        // The limit is stored as a string in the default preferences, and 3 is below the count the
        // sync stored.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("keep_max_items", "3").commit();

        // Application.onCreate armed the daily alarm.
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(CleanUpService.class);
        assertNotNull(alarm);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The recorded time is cleared so the value checked at the end can only have been written
        // by this run.
        AppSettings.setCleanUpScheduledAt(0);
        Robolectric.buildIntentService(CleanUpService.class, fired).create().handleIntent();

        // Starred items are kept whatever their age.
        int left = 0;
        for (Article a : storedItems()) {
            if (!a.isFlagged()) left++;
        }
        // Counting only unstarred items, exactly 3 remain.
        assertEquals(3, left);
        ShadowAlarmManager.ScheduledAlarm next = alarmFor(CleanUpService.class);
        assertNotNull(next);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next.getTriggerAtMs());
        // The next run is set for 3 o'clock in the future, and that same time is recorded in the
        // settings.
        assertEquals(3, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(next.getTriggerAtMs() > System.currentTimeMillis());
        assertEquals(next.getTriggerAtMs(), AppSettings.getCleanUpScheduledAt());
    }

    @Test
    public void cleanUpEndsWhenTheCachedImageFilesAreGone() {
        app.getSharedPreferences(AppSettings.prefsName, Context.MODE_PRIVATE).edit()
                .putBoolean("download_images", true).putString("keep_max_image_bytes", "1").commit();
        runSync();
        ImageCache cache = ImageCache.getInstance();
        TestProcess.until("the image cached", 10000, () -> cache.totalCachedSize() > 0);
        // The cached files are removed before clean-up runs, so it must end on an empty cache
        // rather than keep looking for files to delete.
        cache.clearCache(null, null);

        CleanUpService service = Robolectric.buildIntentService(CleanUpService.class).create().get();
        // onHandleIntent is called on a daemon thread so a run that never ends fails at the
        // 10-second wait instead of hanging the test.
        Thread cleanUp = new Thread(() -> service.onHandleIntent(new Intent(app, CleanUpService.class)));
        cleanUp.setDaemon(true);
        cleanUp.start();
        TestProcess.until("the clean-up's end", 10000, () -> !cleanUp.isAlive());

        assertEquals(0, cache.totalCachedSize());
    }

    @Test
    public void textToSpeechSpeaksTheArticleTitleAndTextThenStops() {
        runSync();
        Article item = null;
        for (Article a : storedItems()) {
            if (a.title.equals("City council approves the new riverside park")) item = a;
        }

        // The action and the item id choose what to speak; the language extra is passed as "eng".
        Intent play = new Intent(app, TextToSpeechService.class).setAction("com.soltato.reader.action.PLAY")
                .putExtra("EXTRA_ITEM_ID", item.id).putExtra("EXTRA_LANGUAGE", "eng");
        ServiceController<TextToSpeechService> controller = Robolectric.buildService(TextToSpeechService.class, play)
                .create().startCommand(0, 1);
        TextToSpeechService service = controller.get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Speaking " + item.title, shadowOf(n).getContentTitle().toString());

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never initialises by itself, so onInit is called with SUCCESS to start
        // speaking.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        String spoken = shadowOf(tts).getLastSpokenText();
        // The title comes first, then a period and a newline, then the article text with its
        // markup removed.
        assertTrue(spoken, spoken.startsWith(item.title + ".\n"));
        assertTrue(spoken, spoken.contains("The council voted seven to two for the park."));
        assertFalse(spoken, spoken.contains("<"));

        // Finishing the utterance with the service's utterance id must make the service stop
        // itself.
        shadowOf(tts).getUtteranceProgressListener().onDone("READER_TTS_ID");
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void textToSpeechWithoutAnItemStopsInsteadOfCrashing() {
        // No item id is given, so the service has nothing to speak and must stop itself.
        Intent play = new Intent(app, TextToSpeechService.class).setAction("com.soltato.reader.action.PLAY");
        TextToSpeechService service = Robolectric.buildService(TextToSpeechService.class, play).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private PodcastPlayerService playPodcast(Uri uri) {
        // Registers the stream with the shadow media player as 60 seconds long with no preparation
        // delay; without this the shadow has no media to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent play = new Intent(app, PodcastPlayerService.class).setAction("com.soltato.reader.action.PLAY")
                .setData(uri).putExtra("EXTRA_TITLE", "Episode");
        PodcastPlayerService service = Robolectric.buildService(PodcastPlayerService.class, play).create().startCommand(0, 1).get();
        // Runs the main looper's pending tasks so that preparing and starting the player finish
        // before the service is returned.
        ShadowLooper.idleMainLooper();
        return service;
    }

    @Test
    public void podcastPlayerPlaysAnEnclosureFromTheStubAndShowsItsNotification() {
        runSync();
        String url = null;
        // Takes the first mp3 link found in any stored article.
        Pattern mp3 = Pattern.compile("href=\"(http[^\"]+\\.mp3)\"");
        for (Article a : storedItems()) {
            Matcher m = mp3.matcher(a.content == null ? "" : a.content);
            if (m.find()) { url = m.group(1); break; }
        }
        assertNotNull(url);
        PodcastPlayerService service = playPodcast(Uri.parse(url));

        assertTrue(service.mediaPlayer.isPlaying());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Playing Episode", shadowOf(n).getContentTitle().toString());

        Intent stop = new Intent(app, PodcastPlayerService.class).setAction("com.soltato.reader.action.STOP");
        // A stop action with a second start id must stop the service.
        service.onStartCommand(stop, 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void podcastPlayerStopsWhenTheStreamFails() throws Exception {
        PodcastPlayerService service = playPodcast(Uri.parse(TestProcess.stub().baseUrl() + "/media/gone.mp3"));
        // A server-died error from the player must make the service stop itself.
        shadowOf(service.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}

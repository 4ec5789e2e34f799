/*
 * Foreground service that reads one stored article aloud. A PLAY intent loads the item by id and
 * posts an ongoing notification whose tap or dismissal sends a STOP intent back here. It then
 * creates a new TextToSpeech engine. The engine calls onInit once it is ready, and onInit sets the
 * language and speaks the title and plain-text content under a fixed utterance id. The service
 * stops itself on STOP, when the engine fails to start, or when that utterance completes, and
 * onDestroy shuts the engine down.
 */
package com.soltato.reader.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import com.soltato.reader.R;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.model.Article;
import com.soltato.reader.util.HtmlUtils;

import java.util.HashMap;
import java.util.Locale;

public class TextToSpeechService extends Service implements TextToSpeech.OnInitListener,
        TextToSpeech.OnUtteranceCompletedListener {

    private TextToSpeech tts;
    private Notification mNotification;
    /**
     * item and language are set in onStartCommand and read later in onInit, so both are assigned
     * before the engine that triggers onInit is created.
     */
    private Article item = null;
    private String language = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent.getAction().equals("com.soltato.reader.action.PLAY")) {
            // Load item from intent
            int itemId = intent.getIntExtra("EXTRA_ITEM_ID", 0);
            if (itemId == 0) {
                // Something went horribly wrong here.
                stopSelf();
                return START_NOT_STICKY;
            }
            language = intent.getStringExtra("EXTRA_LANGUAGE");
            if (language == null) {
                // Without a language extra, the three-letter US English code is used, and onInit
                // passes it to new Locale.
                language = Locale.US.getISO3Language();
            }
            item = ReaderStore.loadItem(itemId, ReaderStore.itemQuery, null);

            // Handle stop
            Intent deleteIntent = new Intent(getApplicationContext(), TextToSpeechService.class);
            deleteIntent.setAction("com.soltato.reader.action.STOP");
            // The same pending intent is both content and delete intent, so tapping or swiping the
            // notification both deliver STOP.
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(getApplicationContext());
            builder.setAutoCancel(false)
            .setSmallIcon(R.drawable.icon)
            .setOngoing(true)
            .setContentTitle(getString(R.string.speaking, item.title))
            .setContentText(getString(R.string.tab_to_stop))
            .setContentIntent(pendingIntent)
            .setDeleteIntent(pendingIntent);
            mNotification = builder.getNotification();
            // Dropping the old foreground notification first lets a repeated PLAY show the new
            // item's title under id 4.
            stopForeground(true);
            startForeground(4, mNotification);

            // Create the TTS engine
            if (tts != null && tts.isSpeaking()) {
                tts.shutdown();
            }
            tts = new TextToSpeech(this, this);

        } else if (intent.getAction().equals("com.soltato.reader.action.STOP")) {
            stopSelf();
        }

        // Not sticky, so the system never restarts the service with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
    }

    @Override
    public void onInit(int status) {
        // A failed engine start, no loaded item, or an engine already released all stop the
        // service.
        if (status == TextToSpeech.SUCCESS && item != null && tts != null) {
            tts.setLanguage(new Locale(language));

            String title = item.title;
            String content = HtmlUtils.toPlainText(item.content, true);

            HashMap<String, String> myHashAlarm = new HashMap<String, String>();
            tts.setOnUtteranceCompletedListener(this);
            myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "READER_TTS_ID");
            // QUEUE_FLUSH drops anything still queued, and the period and newline after the title
            // make it read as its own sentence.
            tts.speak(title+".\n"+content, TextToSpeech.QUEUE_FLUSH, myHashAlarm);

        } else {
            stopSelf();
        }
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        // Only the id set in onInit ends the service.
        if ("READER_TTS_ID".equals(utteranceId)) {
            stopSelf();
        }
    }

}

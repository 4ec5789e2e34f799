/*
 * Plays podcast audio as a foreground service driven by two intent actions: PLAY starts or
 * restarts playback of the intent's data Uri, and STOP ends the service. One MediaPlayer and one
 * Wi-Fi lock are created on the first PLAY and reused afterwards, with later PLAYs resetting the
 * player. Preparation is asynchronous, and onPrepared starts playback and a progress timer.
 * Completion, a player error or a setup failure stops the service, and onDestroy releases the
 * player, the lock and the timer.
 */
package com.soltato.reader.service;

import android.app.Notification;
import android.app.Notification.Builder;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.soltato.reader.R;

import java.lang.reflect.Method;
import java.util.Timer;

public class PodcastPlayerService extends Service implements OnCompletionListener, OnErrorListener, OnPreparedListener{

    MediaPlayer mediaPlayer;
    Notification notification;
    private WifiLock wifiLock;
    private Timer progressTimer;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Requires a non-null intent that carries an action; START_NOT_STICKY keeps the system from
        // restarting the service with a null intent.
        if (intent.getAction().equals("com.soltato.reader.action.PLAY")) {
            // Progress updates for the previous track stop before the player is reset; onPrepared
            // creates a new timer.
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                // With this wake mode the player holds a partial wake lock during playback, so the
                // CPU keeps running with the screen off; the Wi-Fi lock created here keeps Wi-Fi
                // up for streaming.
                mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "reader_podcast_lock");
            } else {
                mediaPlayer.reset();
            }
           
            // Add notification.
            String title = getString(R.string.playing_podcast, intent.getStringExtra("EXTRA_TITLE"));

            // Both tapping and dismissing the notification send STOP back to this service.
            Intent playerIntent = new Intent(getApplicationContext(), PodcastPlayerService.class);
            playerIntent.setAction("com.soltato.reader.action.STOP");
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, playerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Builder builder = new Builder(getApplicationContext());
            builder
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.icon)
                .setOngoing(true)
                .setContentTitle(title)
                .setContentText(getString(R.string.tab_to_stop))
                .setContentIntent(pendingIntent)
                .setDeleteIntent(pendingIntent);
            // On API 14 and later, setProgress is found by reflection and sets a determinate bar
            // at 1 of 100; if anything fails, the notification simply has no bar.
            if (Build.VERSION.SDK_INT >= 14) {
                try {
                    Method method = Builder.class.getMethod("setProgress", int.class, int.class, boolean.class);
                    method.invoke(builder, 100, 1, false);
                } catch (Throwable t) {}
            }
            notification = builder.getNotification();
            // Dropping the current foreground notification before starting again with id 3 lets a
            // repeated PLAY show the new title.
            stopForeground(true);
            startForeground(3, notification);

            // The lock is reference counted; acquire it only once per service.
            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }

            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(getApplicationContext(), intent.getData());
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                // prepareAsync returns at once and playback begins in onPrepared. An exception
                // anywhere in setup stops the service, and onDestroy then releases the resources.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                stopSelf();
            }
        } else if (intent.getAction().equals("com.soltato.reader.action.STOP")) {
                stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (wifiLock != null) {
            wifiLock.release();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
        if (Build.VERSION.SDK_INT >= 14) {
            // A daemon timer runs PodcastProgressTask at once and then every 5000 ms, until a new
            // PLAY or onDestroy cancels it.
            progressTimer = new Timer(true);
            progressTimer.scheduleAtFixedRate(new PodcastProgressTask(this), 0, 5000);
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        stopSelf();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        stopSelf();
        // Returning false leaves the error unhandled, so MediaPlayer also calls onCompletion,
        // which calls stopSelf a second time.
        return false;
    }
}

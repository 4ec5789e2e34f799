package com.soltato.reader.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.soltato.reader.Application;
import com.soltato.reader.AppSettings;
import com.soltato.reader.R;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.image.SyncManager;

import java.util.Date;

/**
 * Occasionally starts the SyncManager.syncNow method.
 * 
 */
public class SynchronizationService extends IntentService {

    public SynchronizationService() {
        super("SynchronizationService");
    }

    @Override
    public void onLowMemory() {
        // Asks SyncManager to cancel any running sync when the system is short of memory.
        super.onLowMemory();
        // Interrupt any running sync.
        SyncManager.getInstance().cancelSync();       
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With auto update off this run neither syncs nor reschedules. Before the interval has
        // passed it only sets the alarm for the end of the interval.
        if (AppSettings.isAutoUpdate()) {
            // Update interval in milliseconds, in int arithmetic: 30 minutes gives 1,800,000 ms. The
            // product stays within int range only up to 35,791 minutes.
            final int updateInterval = AppSettings.getUpdateInterval() * 1000 * 60;
            // Check if the correct amount of time has passed since last sync.
            if (AppSettings.getLastSync() + updateInterval <= System.currentTimeMillis()) {
                // Run actual sync.
                int newItems = SyncManager.getInstance().syncNow();

                // Display number of updated items.
                if (newItems > 0 && AppSettings.isNotification()) {
                    showNewItemsNotification(newItems);
                }

                // Store results.
                AppSettings.setLastSync(System.currentTimeMillis());

                // Schedule next automatic sync.
                if (AppSettings.isAutoUpdate()) {
                    // The old alarm is cancelled before the new one is set, so only one sync alarm
                    // stays pending. The next run is measured from the end of this sync.
                    cancelAlarm();
                    scheduleNextSync(System.currentTimeMillis() + updateInterval);
                }
            } else {
                scheduleNextSync(AppSettings.getLastSync() + updateInterval);
            }
        }
    }

    private void showNewItemsNotification(int newItems) {
        Context context = Application.getInstance();
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                                           new Intent("com.soltato.reader.action.NOTIFICATION_LAUNCH_ACTION").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
        // The count is passed twice: once to pick the plural form and once as the format argument.
        // For example, 1 selects the singular text and fills in 1.
        String newItemsText = getResources().getQuantityString(R.plurals.new_items_notification, newItems, newItems);
        int unreadItems = ReaderStore.unreadCountAll();
        String unreadItemsText = getResources().getQuantityString(R.plurals.unread_items_notification, unreadItems, unreadItems);
        String text = newItemsText + ", " + unreadItemsText;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder
            .setSmallIcon(R.drawable.icon)
            .setTicker(text)
            .setContentTitle(context.getString(R.string.applicationName))
            .setContentText(text)
            .setContentIntent(contentIntent)
            .setAutoCancel(true);
        // Collect defaults so that sound and vibration do not overwrite each other.
        int defaults = 0;
        if (AppSettings.isNotificationSound()) {
            String ringtone = AppSettings.getNotificationSoundRingtone();
            // A chosen ringtone overrides the default sound. Without one, the system default sound
            // is requested.
            if (ringtone != null) {
                builder.setSound(Uri.parse(ringtone), AudioManager.STREAM_NOTIFICATION);
            } else {
                defaults |= Notification.DEFAULT_SOUND;
            }
        }
        if (AppSettings.isNotificationVibrate()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (defaults != 0) {
            builder.setDefaults(defaults);
        }
        if (AppSettings.isNotificationLight()) {
            // Green light, on for 300 ms and off for 1000 ms.
            builder.setLights(Color.GREEN, 300, 1000);
        }
        Notification notification = builder.build();

        // Show notification.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Fixed id 1, so each new notification replaces the previous one instead of stacking.
        notificationManager.notify(1, notification);
    }

    private void scheduleNextSync(long at) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this, SynchronizationService.class), 0);
        alarmManager.set(AlarmManager.RTC_WAKEUP, at, pendingIntent);

        Log.d("Reader", "Synchronization service will run at " + new Date(at));
    }

    /**
     * Cancels the scheduled alarm of this service.
     */
    public static void cancelAlarm() {
        Context context = Application.getInstance();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intentService = new Intent(context, SynchronizationService.class);
        // Alarms are matched by intent, not by flags, so FLAG_UPDATE_CURRENT still finds the alarm
        // set with flags 0 in scheduleNextSync.
        PendingIntent pendingIntent = PendingIntent.getService(Application.getInstance(), 0, intentService, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

}

/*
 * Runs a maintenance pass on an IntentService worker thread. It deletes the oldest items beyond
 * the configured limit, repairs the image cache database twice a month, trims the image cache,
 * then books the next run for 3:00 the following day. Failures in the maintenance steps are
 * printed and swallowed, so the rescheduling after the try block always runs and the daily chain
 * continues.
 */
package com.soltato.reader.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.soltato.reader.Application;
import com.soltato.reader.AppSettings;
import com.soltato.reader.image.DownloadManager;
import com.soltato.reader.image.ImageCache;
import com.soltato.reader.image.ReaderStore;

import java.util.Calendar;
import java.util.Date;

public class CleanUpService extends IntentService{

    public CleanUpService() {
        super("CleanUpService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Date today = new Date();
        Log.i("Reader", "Clean up service runs at " + today);

        try {
            // Clean up cache and database.
            ImageCache cache = ImageCache.getInstance();

            // Delete old items.
            long dateBefore = ReaderStore.deleteOldestItems(AppSettings.getKeepMaxItems());

            // Repair database every 1st and 15th date of the month.
            Calendar mills = Calendar.getInstance();
            mills.setTime(today);
            int date = mills.get(Calendar.DATE);
            // Repair runs only on the 1st and 15th of the month, with downloads stopped while it
            // works; downloading restarts afterwards only when the image download setting is on.
            if (date == 1 || date == 15) {
                DownloadManager.getInstance().stop();
                cache.repairDatabase();
                if (AppSettings.isDownloadImages()) {
                    DownloadManager.getInstance().start();
                }
            }
            // The value returned by deleteOldestItems is passed on as the first argument, together
            // with the byte limit from the settings.
            cache.trimCache(dateBefore, AppSettings.getKeepMaxImageBytes(), 30000);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        scheduleNextCleanUp();

        Log.i("Reader", "Clean up service finished at " + new Date());
    }
    
    /**
     * Schedules clean up service to run next time at 3:00am.
     */
    public static void scheduleNextCleanUp() {
        Context context = Application.getInstance();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                                           Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                                           new Intent(Application.getInstance(), CleanUpService.class), 0);
        Calendar mills = Calendar.getInstance();
        mills.setTimeInMillis(System.currentTimeMillis());
        // A day is added before the time is set to 3:00:00.000 local time, so a run at 00:30 on
        // the 5th books 3:00 on the 6th, not 3:00 later that same day.
        mills.add(Calendar.DATE, 1);
        mills.set(Calendar.HOUR_OF_DAY, 3);
        mills.set(Calendar.MINUTE, 0);
        mills.set(Calendar.SECOND, 0);
        mills.set(Calendar.MILLISECOND, 0);
        // RTC_WAKEUP wakes the device at that time. Because this PendingIntent matches any earlier
        // one built the same way, set replaces a previously booked clean-up alarm instead of
        // adding a second one.
        alarmManager.set(AlarmManager.RTC_WAKEUP, mills.getTimeInMillis(), pendingIntent);

        Log.d("Reader", "Clean up service will run at " + mills.getTime());

        // Store next run mills in preferences.
        AppSettings.setCleanUpScheduledAt(mills.getTimeInMillis());
    }

}

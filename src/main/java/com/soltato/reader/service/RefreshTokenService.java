/*
 * On each start intent, cancels this service's pending alarm and, when a connection is reported,
 * logs the time of the run. cancelAlarm is static, so other code can also call it to drop the
 * alarm.
 */
package com.soltato.reader.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.soltato.reader.Application;
import com.soltato.reader.ConnectivityReceiver;

import java.util.Date;

public class RefreshTokenService extends IntentService{

    public RefreshTokenService() {
        super("RefreshTokenService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        cancelAlarm();

        if (ConnectivityReceiver.isConnected()) {
            Log.d("Reader", "Refresh token service run at " + new Date());
        }
    }
    
    /**
     * Cancels the scheduled alarm of this service.
     */
    public static void cancelAlarm() {
        Context context = Application.getInstance();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                                           Context.ALARM_SERVICE);
        Intent intentService = new Intent(context, RefreshTokenService.class);

        // cancel removes any alarm whose PendingIntent matches this one, meaning the same request
        // code 0 and an intent for the same component.
        PendingIntent pendingIntent = PendingIntent.getService(
                                           Application.getInstance(), 0,
                                           intentService, 0);
        alarmManager.cancel(pendingIntent);
    }

}

/*
 * Builds tap intents for download notifications: it writes the file id into the caller's own
 * intent and wraps that intent to start an activity.
 */
package app.notify.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Builds the pending intent a download or progress notification opens when tapped.
 */
public final class NotificationIntents
{
    public static PendingIntent createPendingIntent(Context context, int notificationId, int fileId, Intent it)
    {
        // The file id rides along so the opened screen knows which download was tapped.
        it.putExtra("fileId", fileId);
        // Using the notification id as the request code keeps the intents of different
        // notifications apart. FLAG_UPDATE_CURRENT makes a repeat for the same id replace the
        // extras, and FLAG_IMMUTABLE keeps others from changing them.
        return PendingIntent.getActivity(context, notificationId, it,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}

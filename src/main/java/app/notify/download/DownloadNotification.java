/*
 * Wraps one status-bar notification for a download. The constructor builds it with the system
 * download icon, the ticker text and a content intent from NotificationIntents. show and
 * showWithBitmap then set its flags and text and post it under the same id, so each call replaces
 * the previous one. cancel removes it by that id.
 */
package app.notify.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.lang.reflect.Field;

public final class DownloadNotification
{
    private Notification notification;
    private Context context;
    private NotificationManager manager;
    private int notificationId;
    private PendingIntent pendingIntent;

    public DownloadNotification(Context context, int notification_id, String remindStr, int fileId, Intent it)
    {
        this.context = context;
        this.notificationId = notification_id;
        this.manager = (NotificationManager)context.getSystemService("notification");
        this.notification = new Notification(android.R.drawable.stat_sys_download, remindStr, System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The same PendingIntent is reused as the content intent in every later setLatestEventInfo
        // call.
        pendingIntent = NotificationIntents.createPendingIntent(this.context, this.notificationId, fileId, it);
        notification.contentIntent = pendingIntent;
    }

    public final void cancel()
    {
        this.manager.cancel(this.notificationId);
    }

    public final void showWithBitmap(Bitmap bmp, String title, String content, int type)
    {
        // Type 0 makes the notification ongoing and insistent, so it cannot be swiped away. Any
        // other type makes it auto-cancel on tap and play the default sound. flags is assigned,
        // not OR-ed, so each call replaces the previous flags.
        if (type == 0)
        {
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_INSISTENT;
        }
        else
        {
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // defaults is never cleared, so the sound stays set for later calls of either type.
            notification.defaults = Notification.DEFAULT_SOUND;
        }

        // setLatestEventInfo rebuilds contentView, so it must run before the bitmap is placed into
        // that view.
        this.notification.setLatestEventInfo(this.context, title, content, this.pendingIntent);
        int noti_view = 0;

        try
        {
            // Reads the platform's internal id of the icon view by reflection; if the lookup
            // throws, noti_view stays 0.
            Class idClass = Class.forName("com.android.internal.R$id");
            Field iconField = idClass.getField("icon");
            noti_view = iconField.getInt(idClass);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if (this.notification != null)
            this.notification.contentView.setImageViewBitmap(noti_view, bmp);

        // Posting under the stored id updates the existing notification in place.
        this.manager.notify(this.notificationId, notification);
    }

    public final void show(String title, String content, int type)
    {
        if (type == 0)
        {
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_INSISTENT;
        }
        else
        {
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND;
        }

        this.notification.setLatestEventInfo(this.context, title, content, this.pendingIntent);

        this.manager.notify(this.notificationId, notification);
    }
}

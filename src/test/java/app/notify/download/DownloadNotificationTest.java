/*
 * Checks that DownloadNotification.show posts its notification under the id given to the
 * constructor, and that tapping it sends the given intent with the file id added.
 */
package app.notify.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.soltato.reader.ReaderTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(ReaderTestRunner.class)
public class DownloadNotificationTest {

    @Test
    public void shownNotificationOpensTheIntentWithTheFileId() {
        Application context = RuntimeEnvironment.getApplication();
        Intent open = new Intent(Intent.ACTION_VIEW);

        // The 7 passed here is the id the notification is looked up by below, and 42 comes back as
        // the intent's "fileId" extra.
        new DownloadNotification(context, 7, "Downloading", 42, open).show("podcast.mp3", "Done", 1);

        // "notification" is the value of Context.NOTIFICATION_SERVICE.
        Notification shown = shadowOf((NotificationManager) context.getSystemService("notification")).getNotification(7);
        Intent sent = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals(42, sent.getIntExtra("fileId", 0));
    }
}

/*
 * Runs upgrade steps on stored settings and data when the app's version code rises. Each step runs
 * when oldVersionCode is below its threshold, and the checks are separate ifs, so an upgrade from
 * 40 runs the steps for below 41, below 46 and below 70, in that order.
 */
package com.soltato.reader.image;

import android.os.Environment;

import com.soltato.reader.AppSettings;
import com.soltato.reader.Application;
import com.soltato.reader.ConnectivityReceiver;
import com.soltato.reader.model.TagList;
import com.soltato.reader.task.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class DataMigration {

    public static void migrateData(int oldVersionCode, int newVersionCode) {
        // Runs on every call, before any version step.
        AppSettings.addMissingDefaults();

        if (oldVersionCode < 6 && ConnectivityReceiver.isConnected()) {
            // Starts SignalTask and waits on the lock until the task notifies or 1000 ms pass, so
            // this step holds the caller for about a second at most.
            Object lock = new Object();

            TaskExecutor.execute(new SignalTask(lock), new Void[0]);

            try {
                synchronized (lock) {
                    lock.wait(1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersionCode < 39) {
            // The task runs in the background, and migrateData goes on without waiting for it.
            TaskExecutor.execute(new ClearImagesTask(), new Void[0]);
        }

        if (oldVersionCode < 41) {
            ArrayList feeds = ReaderStore.loadFeeds(ReaderStore.allFeedsQuery);
            for (Iterator it = feeds.iterator(); it.hasNext(); ) {
                TagList tagList = (TagList) it.next();
                // Only feeds flagged for auto-mobilize get the "BuiltIn" mobilizer; the rest keep
                // their setting.
                if (AppSettings.isAutoMobilizeFeed(tagList.id))
                    AppSettings.setFeedMobilizer(tagList.id, "BuiltIn");
            }
        }

        if (oldVersionCode < 46) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/reader";

            File oldPath = new File(path + "/imagecache");
            // The rename happens only when the old folder exists.
            if (oldPath.exists()) {
                oldPath.renameTo(new File(path + "/.images"));
            }
        }

        if (oldVersionCode < 70) {
            // Resets the last sync time to 0 and removes content.db and the subscriptions file, so
            // stored content starts empty.
            AppSettings.setLastServerSync(0);
            Application.getInstance().deleteDatabase("content.db");
            ReaderStore.deleteSubscriptionsFile();
        }
    }

}

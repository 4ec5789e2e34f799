/*
 * Process-wide application object that records itself as a static singleton, checks for a version
 * upgrade, and then starts the background work that the settings enable. It also picks the online
 * or offline sync strategy from the working-mode setting and the current connectivity, and keeps
 * that choice between calls. restartApp stops the services, waits for any running sync to end, and
 * then kills its own process.
 */
package com.soltato.reader;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.soltato.reader.image.DataMigration;
import com.soltato.reader.image.DownloadManager;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.image.SyncManager;
import com.soltato.reader.util.ImageLoader;
import com.soltato.reader.service.CleanUpService;
import com.soltato.reader.service.SynchronizationService;

import java.util.Date;

public class Application extends android.app.Application
{
    /**
     * Set in the constructor, so getInstance returns the object as soon as Android creates it,
     * before onCreate runs; other classes use it as their Context.
     */
    private static Application instance;

    /**
     * Cached sync strategy; null means none chosen yet, and resetConnectionMode forces a fresh
     * choice on the next call.
     */
    private ReaderSource connectionMode;

    public Application()
    {
        instance = this;
    }

    public static Application getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // The upgrade check and any data migration run before any service is started.
        checkVersionUpgrade();
        startServices();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        ImageLoader.getInstance().clearCache();
        ReaderStore.resetCaches();
        System.gc();
    }

    public void checkVersionUpgrade()
    {
        if (AppSettings.isFirstTime())
        {
            AppSettings.setDefaults();
        }

        Log.i("Reader", "Check version and upgrade if necessary...");

        int currentVersion = AppSettings.getVersion();
        int newVersion = -1;
        try
        {
            ComponentName comp = new ComponentName(this, MainActivity.class);
            PackageInfo pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            newVersion = pinfo.versionCode;

            AppSettings.setVersion(newVersion);
            // A stored version of zero or less skips migration; for example, stored 3 and
            // installed 5 migrates from 3 to 5 and turns on the What's New flag.
            if (newVersion > currentVersion && currentVersion > 0)
            {
                DataMigration.migrateData(currentVersion, newVersion);
                AppSettings.setShowWhatsNew(true);
            }
        }
        catch (PackageManager.NameNotFoundException e){}

        Log.i("Reader", "DONE");
    }

    public void startServices()
    {
        if (AppSettings.isAutoUpdate())
        {
            final Intent intent = new Intent(this, SynchronizationService.class);
            // Any pending sync alarm is cancelled before the service is started directly.
            SynchronizationService.cancelAlarm();
            startService(intent);
        }
        if (AppSettings.isDownloadImages())
        {
            DownloadManager.getInstance().start();
        }

        long alarmScheduledAt = AppSettings.getCleanUpScheduledAt();
        // A schedule time in the past, including zero, books the next clean-up; a future time is
        // only logged.
        if (alarmScheduledAt < System.currentTimeMillis())
        {
            CleanUpService.scheduleNextCleanUp();
        }
        else
        {
            Log.i("Reader", "Clean up service is scheduled at "+new Date(alarmScheduledAt));
        }
    }

    public void stopServices()
    {
        SynchronizationService.cancelAlarm();
        stopService(new Intent(this, SynchronizationService.class));
        DownloadManager.getInstance().stop();
    }

    /**
     * First call: offline if the working mode is "offline" or there is no allowed network, else
     * online. Later calls: an online strategy turns offline when connectivity is lost; an offline
     * one turns online only when connected and the mode is not "offline". Synchronized so
     * concurrent callers share one instance.
     */
    public synchronized ReaderSource getConnectionMode()
    {
        final String workingMode = AppSettings.getWorkingMode();
        final boolean connected = ConnectivityReceiver.isConnected();
        if (connectionMode == null)
        {
            if ("offline".equals(workingMode) || !connected)
            {
                connectionMode = new OfflineSyncStrategy();
            }
            else
            {
                connectionMode = new OnlineSyncStrategy();
            }
        }
        else
        {
            String name = connectionMode.getName();
            if ("offline".equals(name) || connected)
            {
                if ("offline".equals(name) && !"offline".equals(workingMode) && connected)
                {
                    // user turned offline mode off
                    connectionMode = new OnlineSyncStrategy();
                }
            }
            else
            {
                connectionMode = new OfflineSyncStrategy();
            }
        }

        return connectionMode;
    }

    public void resetConnectionMode()
    {
        connectionMode = null;
    }

    public void restartApp()
    {
        // Stops services, cancels sync and polls every 100 ms until syncing ends; an interrupt is
        // only printed and polling goes on, then the process kills itself.
        stopServices();

        SyncManager.getInstance().cancelSync();
        while(SyncManager.getInstance().isSyncing())
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        android.os.Process.killProcess(android.os.Process.myPid());
    }

}

/*
 * Tests how the app's connection mode follows the "working_mode" preference and the network state.
 * It loads a first page through the mode's load task: online reads the server and offline reads
 * the local store. A connectivity broadcast must start SynchronizationService when the network is
 * up and stop it when the network is down.
 */
package com.soltato.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.soltato.reader.model.Article;
import com.soltato.reader.service.SynchronizationService;
import com.soltato.reader.task.LoadListener;
import com.soltato.reader.task.PagedLoadTask;
import com.soltato.reader.task.TaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;

/**
 * The reading source follows the working mode and the network, and network changes start and stop
 * the background services.
 */
@RunWith(ReaderTestRunner.class)
public class ConnectionModeTest extends SignedInTestBase {

    private void workingMode(String mode) {
        // Only the preference is written here; the tests call resetConnectionMode afterwards so
        // the new mode takes effect.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("working_mode", mode).commit();
    }

    @Test
    public void workingModeAndNetworkPickTheReadingSource() {
        TestProcess.network(true);
        workingMode("online");
        app.resetConnectionMode();
        assertEquals("online", app.getConnectionMode().getName());

        // With "online" chosen, the network state alone switches the mode, with no reset in
        // between.
        TestProcess.network(false);
        assertEquals("offline", app.getConnectionMode().getName());
        TestProcess.network(true);
        assertEquals("online", app.getConnectionMode().getName());

        workingMode("offline");
        app.resetConnectionMode();
        assertEquals("offline", app.getConnectionMode().getName());
    }

    private ArrayList<Article> firstPage() {
        final ArrayList<ArrayList<Article>> loaded = new ArrayList<ArrayList<Article>>();
        // The task runs on TaskExecutor, and the listener collects every batch it is handed; only
        // the first batch is returned.
        TaskExecutor.execute(app.getConnectionMode().createLoadTask(-1, -1, false, (byte) 2, null,
                ReaderConstants.SORT_BY_NEWEST, 16, new LoadListener() {
                    public void onItemsLoaded(PagedLoadTask loader, ArrayList<Article> values) {
                        loaded.add(values);
                    }
                }));
        TestProcess.until("the first page", 5000, () -> !loaded.isEmpty());
        return loaded.get(0);
    }

    @Test
    public void onlineSourcePagesFromTheServerAndOfflineFromTheStore() throws Exception {
        TestProcess.network(true);
        workingMode("offline");
        app.resetConnectionMode();
        // Before any sync the store holds no articles, so the offline source returns an empty
        // page.
        assertEquals(0, firstPage().size());

        workingMode("online");
        app.resetConnectionMode();
        ArrayList<Article> online = firstPage();
        // The online first page holds all 13 articles of the stub's reading list, newest first.
        assertEquals(13, online.size());
        assertEquals("A phone that lasts a week on one charge", online.get(0).title);
    }

    /** The receiver works on a thread of its own: the next service it started or stopped. */
    private Intent afterBroadcast(boolean started) {
        ShadowApplication shadowApp = shadowOf(app);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The array lets the lambda keep the intent it found, since a lambda cannot assign a local
        // variable.
        Intent[] next = new Intent[1];
        TestProcess.until("the service " + (started ? "started" : "stopped"), 3000,
                () -> (next[0] = started ? shadowApp.getNextStartedService() : shadowApp.getNextStoppedService()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    @Test
    public void networkChangesStartAndStopTheSyncService() throws Exception {
        ShadowApplication shadowApp = shadowOf(app);
        // Cleared so services started during setup cannot answer the first wait.
        shadowApp.clearStartedServices();

        TestProcess.network(true);
        assertEquals(SynchronizationService.class.getName(), afterBroadcast(true).getComponent().getClassName());
        TestProcess.network(false);
        assertEquals(SynchronizationService.class.getName(), afterBroadcast(false).getComponent().getClassName());
        // After the stop, the broadcast must not have started the service again.
        assertNull(shadowApp.getNextStartedService());
    }
}

/*
 * Gives each Robolectric test the state of a new app process talking to a stub server. fresh()
 * repoints static holders, drops singletons and reruns Application.onCreate. freshStub() adds a
 * new stub server, and signedIn() adds a Wi-Fi network and a FENRIRA session. The stub is one
 * static field shared across tests and guarded by the class lock. until() is the polling loop the
 * tests use to wait for background work while driving the main looper.
 */
package com.soltato.reader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.soltato.reader.image.DownloadManager;
import com.soltato.reader.image.ImageCache;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.image.SessionManager;
import com.soltato.reader.image.SyncManager;
import com.soltato.reader.stub.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Robolectric gives each test a new Application but keeps static fields from the tests before, while
 * a real process has one Application. fresh() points the app's static holders of the Application (the
 * settings facade and the store's content resolver) at this test's one, drops the store's caches and
 * the app's singletons, starts the Application again and signs out, as a new process would with these holders.
 */
public final class TestProcess {

    /**
     * One server at a time: stub() starts it on first use and freshStub() replaces it.
     */
    private static StubServer stub;

    /** This test's stub server (started on first use); it serves on daemon threads. */
    public static synchronized StubServer stub() throws IOException {
        if (stub == null) {
            stub = StubServer.start(0);
        }
        return stub;
    }

    public static Application fresh() {
        // Order matters: the holders point at this test's Application before caches and singletons
        // are dropped and before onCreate runs. logout comes last, so no session survives from an
        // earlier test.
        Application app = (Application) RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(AppSettings.class, "context", app);
        ReflectionHelpers.setStaticField(ReaderStore.class, "contentResolver", app.getContentResolver());
        ReflectionHelpers.setStaticField(ReaderStore.class, "subscriptionCache", null);
        ReaderStore.resetCaches();
        ReflectionHelpers.setStaticField(SessionManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ImageCache.class, "instance", null);
        // The old download manager is stopped first, then a new one is built through its
        // constructor by reflection.
        DownloadManager.getInstance().stop();
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", ReflectionHelpers.callConstructor(DownloadManager.class));
        // a sync of an earlier test that is still running is left to the old sync manager
        ReflectionHelpers.setStaticField(SyncManager.class, "instance", new SyncManager());
        app.onCreate();
        SessionManager.logout();
        return app;
    }

    /**
     * A fresh process pointed at a new stub server at its seed. The earlier test's server stops, so
     * what that test's leftover threads still send reaches no one.
     */
    public static synchronized StubServer freshStub() throws IOException {
        // The process is reset before the server changes, and the server URL setting then points
        // at the new server.
        fresh();
        if (stub != null) {
            stub.stop();
        }
        stub = StubServer.start(0);
        AppSettings.setServerUrl(stub.baseUrl());
        return stub;
    }

    /** A connected Wi-Fi network, or none. */
    public static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // up installs a connected Wi-Fi NetworkInfo as the shadow's active network; false sets
        // none.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * The stub back at its seed, and the app signed in to its Fenrira account over Wi-Fi, as the
     * sign-in screen leaves the settings.
     */
    public static Application signedIn() throws Exception {
        StubServer stub = freshStub();
        network(true);
        AppSettings.setFeedService(StubServer.FENRIRA);
        // The user id is cleared, and the token is the one the stub holds for its FENRIRA account.
        AppSettings.setUserId(null);
        SessionManager.updateAccount(stub.account(StubServer.FENRIRA).accessToken());
        return (Application) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper and its clock until the condition holds, while the app's tasks work on their
     * own threads; fails after the given milliseconds.
     */
    public static void until(String what, long millis, BooleanSupplier condition) {
        // Each pass advances the looper's clock by 10 ms, runs due tasks and checks the condition,
        // then sleeps 10 ms of real time for other threads. The condition is tested before the
        // deadline, so it can still pass on the last pass; 15000 ms allows roughly 1500 passes.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

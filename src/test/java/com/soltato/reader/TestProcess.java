package com.soltato.reader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.image.SessionManager;
import com.soltato.reader.stub.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new Application but keeps static fields from the tests before, while
 * a real process has one Application. fresh() points the app's static holders of the Application (the
 * settings facade and the store's content resolver) at this test's one, drops the store's caches and
 * starts the Application again, as a new process would with these holders.
 */
public final class TestProcess {

    private static StubServer stub;

    /** One stub server for all tests, started on first use; it serves on daemon threads. */
    public static synchronized StubServer stub() throws Exception {
        if (stub == null) {
            stub = StubServer.start(0);
        }
        return stub;
    }

    public static Application fresh() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        set(AppSettings.class, "context", app);
        set(ReaderStore.class, "contentResolver", app.getContentResolver());
        ReaderStore.resetCaches();
        app.onCreate();
        return app;
    }

    /** A connected Wi-Fi network, or none. */
    public static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * The stub back at its seed, and the app signed in to its Fenrira account over Wi-Fi, as the
     * sign-in screen leaves the settings.
     */
    public static Application signedIn() throws Exception {
        StubServer stub = stub();
        stub.reset();
        Application app = fresh();
        network(true);
        AppSettings.setServerUrl(stub.baseUrl());
        AppSettings.setFeedService(StubServer.FENRIRA);
        AppSettings.setUserId(null);
        SessionManager.updateAccount(stub.account(StubServer.FENRIRA).accessToken());
        return app;
    }

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}

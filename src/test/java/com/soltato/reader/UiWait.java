package com.soltato.reader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soltato.reader.image.DownloadManager;
import com.soltato.reader.image.ImageCache;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.image.SessionManager;
import com.soltato.reader.image.SyncManager;
import com.soltato.reader.stub.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** What the screen tests share: a fresh process, the stub server, a signed-in account, waiting for the app. */
final class UiWait {
    private UiWait() {}

    /**
     * Each test gets a new Application, while the classes that keep process-wide state in static
     * fields stay loaded: give them this test's application and fresh state, as a new process would.
     */
    static void freshProcess() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(AppSettings.class, "context", app);
        ReflectionHelpers.setStaticField(ReaderStore.class, "contentResolver", app.getContentResolver());
        ReflectionHelpers.setStaticField(ReaderStore.class, "subscriptionCache", null);
        ReaderStore.resetCaches();
        ReflectionHelpers.setStaticField(SessionManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ImageCache.class, "instance", null);
        DownloadManager.getInstance().stop();
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", ReflectionHelpers.callConstructor(DownloadManager.class));
        ReflectionHelpers.setStaticField(SyncManager.class, "instance", new SyncManager());
    }

    /** A fresh process pointed at a newly started stub server. */
    static StubServer startStub() throws IOException {
        freshProcess();
        StubServer stub = StubServer.start(0);
        AppSettings.setServerUrl(stub.baseUrl());
        return stub;
    }

    /** Signed in to the stub's The Old Reader account, with its folders, feeds and articles synced. */
    static void signInAndSync(StubServer stub) {
        AppSettings.setFeedService(StubServer.OLD_READER);
        SessionManager.updateAccount(stub.account(StubServer.OLD_READER).accessToken());
        SyncManager.getInstance().syncNow();
    }

    /** Runs the main looper until a condition holds, while the app's tasks work on their own threads. */
    static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

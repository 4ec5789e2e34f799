package com.soltato.reader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soltato.reader.image.DownloadManager;
import com.soltato.reader.image.ImageCache;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.image.SessionManager;
import com.soltato.reader.image.SyncManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, while the app's tasks work on their own threads. */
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

/*
 * Runs the app against a local stub server for a fixed time and captures its final screen, steered
 * by the system properties start.account, start.screen, start.layout, start.drawer, start.seconds
 * and start.screenshot. start() writes the settings before any activity exists. It then alternates
 * between idling the main looper and runStarted, which keeps a stack of screens whose top is drawn
 * and walked by printTexts. The stub stops in a finally block, even when a step throws.
 */
package com.soltato.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltato.reader.image.SessionManager;
import com.soltato.reader.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

/**
 * The start command (README "Start the app"): the host's part only. It starts the stub server, points the
 * app's server setting at it, optionally leaves the app signed in to a stub account, starts MainActivity
 * from its launcher intent as Android would (the Application is already created by then), runs the
 * services and activities the app starts, then writes a screenshot and prints the texts on screen.
 * Not a test: surefire skips it unless named with -Dtest=StartApp.
 */
@RunWith(ReaderTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The empty default leaves the app signed out; any other value names a stub account and
        // its feed service.
        String account = System.getProperty("start.account", "");
        StubServer stub = StubServer.start(0);
        try {
            AppSettings.setServerUrl(stub.baseUrl());
            // Only the exact value tablet switches qualifiers; any other or absent value keeps the
            // phone size set by @Config.
            if ("tablet".equals(System.getProperty("start.screen"))) {
                RuntimeEnvironment.setQualifiers("w1280dp-h800dp-xlarge-land-mdpi");
            }
            // Written to the default shared preferences and committed synchronously before
            // MainActivity is built. The defaults are the Classic layout and subscriptions on the
            // sidebar.
            android.content.SharedPreferences.Editor settings = android.preference.PreferenceManager
                    .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
            settings.putString("layout", System.getProperty("start.layout", "Classic"));
            settings.putBoolean("subscriptions_on_sidebar", Boolean.parseBoolean(System.getProperty("start.drawer", "true")));
            settings.commit();
            if (!account.isEmpty()) {
                // signed in before: the service, the account and the token the stub issued at sign-in
                AppSettings.setFeedService(account);
                AppSettings.setAccountName("reader@example.com");
                SessionManager.updateAccount(stub.account(account).accessToken());
            }
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
            // the native graphics library looks up its JNI classes on first use: here, on the main thread
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
            List<Activity> screens = new ArrayList<>();
            // setup() takes the launched activity through creation to resumed and visible; it
            // becomes the bottom of the screen stack.
            screens.add(Robolectric.buildActivity(MainActivity.class, launcher).setup().get());
            // Runs for start.seconds of wall time, 15 by default. Each pass drains the main looper
            // and whatever the app started, then sleeps 100 ms so background threads can progress;
            // start.seconds=2 gives about 20 passes.
            long end = System.currentTimeMillis() + Long.getLong("start.seconds", 15) * 1000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                runStarted(screens);
                Thread.sleep(100);
            }
            // The last entry is the topmost screen still standing, since runStarted pops finishing
            // screens from the top.
            Activity top = screens.get(screens.size() - 1);
            View root = top.getWindow().getDecorView().getRootView();
            // Needs a laid-out decor view: a zero width or height makes createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("start.screenshot", "target/screenshot.png")).getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + top.getClass().getName() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
            System.out.println("Screenshot: " + png);
            System.out.println("Texts on screen:");
            printTexts(root);
        } finally {
            stub.stop();
        }
    }

    /** Does what Android does with the services and activities the app started. */
    @SuppressWarnings("unchecked")
    private static void runStarted(List<Activity> screens) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Empties the application's queue of started services. IntentService subclasses run
        // handleIntent on this thread; other services get onCreate and one onStartCommand with
        // start id 1.
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<IntentService>) type, intent).create().handleIntent();
            } else {
                Robolectric.buildService((Class<Service>) type, intent).create().startCommand(0, 1);
            }
        }
        // Iterates over a copy because new screens are appended inside the loop; screens added in
        // this pass are checked for started activities on the next pass.
        for (Activity screen : new ArrayList<>(screens)) {
            for (Intent intent; (intent = shadowOf(screen).getNextStartedActivity()) != null; ) {
                // Intents without a component are dropped; only explicit ones become new screens
                // on top.
                if (intent.getComponent() != null) {
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                    screens.add(Robolectric.buildActivity(type, intent).setup().get());
                }
            }
        }
        // Pops only from the top, so a finishing screen under a live one stays until those above
        // it go. The first screen is never removed, so there is always a top.
        while (screens.size() > 1 && screens.get(screens.size() - 1).isFinishing()) {
            screens.remove(screens.size() - 1);
        }
    }

    /**
     * Prints the text of each visible, non-empty TextView, depth first in child order. A view that
     * is not visible hides its whole subtree. Buttons and edit fields print too, being TextViews.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

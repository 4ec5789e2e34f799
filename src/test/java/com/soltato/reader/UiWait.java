/*
 * Thin wrappers over TestProcess for the screen tests, plus a sign-in that also syncs; until()
 * fixes the timeout at 15 seconds.
 */
package com.soltato.reader;

import com.soltato.reader.image.SessionManager;
import com.soltato.reader.image.SyncManager;
import com.soltato.reader.stub.StubServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** What the screen tests share: a fresh process, the stub server, a signed-in account, waiting for the app. */
final class UiWait {
    private UiWait() {}

    /** See TestProcess.fresh(). */
    static void freshProcess() {
        TestProcess.fresh();
    }

    /** A fresh process pointed at the stub server, back at its seed (the one of TestProcess: no need to stop it). */
    static StubServer startStub() throws IOException {
        // Returns the server held by TestProcess, which the next freshStub replaces.
        return TestProcess.freshStub();
    }

    /** Signed in to the stub's The Old Reader account, with its folders, feeds and articles synced. */
    static void signInAndSync(StubServer stub) {
        // Sets the feed service and the stub account's token, as a completed sign-in leaves them,
        // then starts a sync.
        AppSettings.setFeedService(StubServer.OLD_READER);
        SessionManager.updateAccount(stub.account(StubServer.OLD_READER).accessToken());
        SyncManager.getInstance().syncNow();
    }

    /** Runs the main looper until a condition holds, for 15 seconds at most. */
    static void until(String what, BooleanSupplier condition) {
        TestProcess.until(what, 15000, condition);
    }
}

/*
 * Runs two background tasks through TaskExecutor with an Outcome as their callback, waits in
 * Outcome.await until onResult or onError has fired, then checks what came back. The feed search
 * needs only the signed-in state of the base class. The mobilize test first runs one
 * synchronization so the store holds an article to update.
 */
package com.soltato.reader.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.soltato.reader.ReaderTestRunner;
import com.soltato.reader.SignedInTestBase;
import com.soltato.reader.TestProcess;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.model.Article;
import com.soltato.reader.model.Note;
import com.soltato.reader.service.SynchronizationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * Tasks started the way the screens start them, through TaskExecutor, against the stub server.
 */
@RunWith(ReaderTestRunner.class)
public class TasksTest extends SignedInTestBase {

    /** Records the one outcome of a task and runs the main looper until it arrives. */
    static class Outcome implements TaskCallback {
        Object result;
        Throwable error;
        boolean done;

        public void onResult(Object result) { this.result = result; done = true; }
        public void onError(Throwable error) { this.error = error; done = true; }
        public void onProgress(Object... values) {}

        /**
         * The assert fails the test if the wait ends with neither callback having fired.
         */
        Outcome await() {
            TestProcess.until("the task's outcome", 5000, () -> done);
            assertTrue(done);
            return this;
        }
    }

    @Test
    public void feedSearchStartedWithoutArgumentsReturnsTheStubsFeeds() throws Exception {
        Outcome outcome = new Outcome();
        TaskExecutor.execute(new SearchFeedTask("daily tech", outcome));
        outcome.await();

        assertNull(outcome.error);
        // The stub's search lists feeds it already holds whose title or url contains the query
        // ahead of the feed it makes up from the query's letters, so the first note is the seeded
        // feed.
        List<?> notes = (List<?>) outcome.result;
        Note first = (Note) notes.get(0);
        assertEquals("Daily Tech", first.title);
        assertEquals("http://tech.example.net/feed", first.content);
    }

    @Test
    public void mobilizeGivenTheMobilizerNameStoresTheMobilizedPage() throws Exception {
        // Runs the service's handler once on this thread, so that item 1 exists in the store when
        // it is loaded below.
        Robolectric.buildIntentService(SynchronizationService.class, new Intent(app, SynchronizationService.class))
                .create().handleIntent();
        Article item = ReaderStore.loadItem(1, ReaderStore.itemQuery, null);
        assertNotNull(item);

        Outcome outcome = new Outcome();
        // The one argument names the mobilizer; the stub can mobilize the article because
        // synchronized articles link to its own /site/ pages.
        TaskExecutor.execute(new UpdateItemTask(item, outcome), "InstaPaper");
        outcome.await();

        assertNull(outcome.error);
        String stored = ReaderStore.loadItem(item.id, ReaderStore.itemQuery, null).content;
        assertTrue(stored, stored.startsWith("<!-- ORIGINAL "));
    }
}

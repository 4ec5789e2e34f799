/*
 * Sets up data as version 40 of the app left it, then runs Application.onCreate once and checks
 * the effect of every later migration step. The setup gives the store a feed with a per-feed
 * preference, an old image folder, a recorded server sync time and the stored version number.
 */
package com.soltato.reader.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.soltato.reader.AppSettings;
import com.soltato.reader.Application;
import com.soltato.reader.ReaderTestRunner;
import com.soltato.reader.TestProcess;
import com.soltato.reader.model.TagList;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

/**
 * The app started over an older version's data runs each of its migration steps.
 */
@RunWith(ReaderTestRunner.class)
public class DataMigrationTest {

	@Test
	public void startOverVersion40DataRunsTheLaterSteps() throws Exception {
		Application app = TestProcess.fresh();
		ReaderStore.clearAll();
		TagList feed = new TagList();
		feed.externalId = "feed/a";
		ReaderStore.saveFeed(feed);
		// The old per-feed switch lives in its own preferences file named after the feed's store
		// id, so the feed must be saved first to get that id.
		app.getSharedPreferences("feed_" + feed.id, Context.MODE_PRIVATE).edit().putBoolean("auto_mobilize", true).commit();
		File oldImages = new File(Environment.getExternalStorageDirectory(), "reader/imagecache");
		oldImages.mkdirs();
		AppSettings.setLastServerSync(12345L);
		// Version 40 is set last so that onCreate sees old data and applies every step after it.
		AppSettings.setVersion(40);

		app.onCreate();

		// The old auto_mobilize flag comes out as the built-in mobilizer setting.
		assertEquals("BuiltIn", AppSettings.getFeedMobilizer(feed.id));
		assertFalse(oldImages.exists());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "reader/.images").isDirectory());
		// The last server sync time is reset to zero, so the next sync starts from the beginning.
		assertEquals(0, app.getSharedPreferences(AppSettings.prefsName, Context.MODE_PRIVATE).getLong("last_server_sync", -1));
		assertFalse(app.getDatabasePath("content.db").exists());
		assertTrue(AppSettings.isShowWhatsNew());
		// The stored version ends at 70 and the what's-new screen is flagged to show.
		assertEquals(70, AppSettings.getVersion());
	}
}

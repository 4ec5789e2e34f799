/*
 * Saves a FinishedRecord through the DownloadDatabase singleton and reads the row back with raw
 * SQL. This checks both the stored values and the table and column names.
 */
package com.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ads.download.FinishedRecord;

import android.database.Cursor;

import com.soltato.reader.ReaderTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(ReaderTestRunner.class)
public class DownloadDatabaseTest {

    @Test
    public void aSavedFinishedDownloadCanBeReadBack() {
        FinishedRecord record = new FinishedRecord();
        record.fileUrl = "http://downloads/app.apk";
        record.apkId = 7;
        record.fileState = 2;
        DownloadDatabase database = DownloadDatabase.getInstance(RuntimeEnvironment.getApplication());

        // saveFinished reports success as a boolean, and the row must exist before the query.
        assertTrue(database.saveFinished(record));

        // Only the first row is read, so the test assumes the table starts empty in this process.
        Cursor cursor = database.getReadableDatabase().rawQuery(
                "select file_url, apk_id, file_state from file_download_finish", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("http://downloads/app.apk", cursor.getString(0));
        assertEquals(7, cursor.getInt(1));
        assertEquals(2, cursor.getInt(2));
        cursor.close();
    }
}

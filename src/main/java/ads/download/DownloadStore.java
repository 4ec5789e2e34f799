/*
 * Turns download records into rows of file_download_finish. Both public save methods hand their
 * record to one private insert, which maps every field to a column and reports whether the row was
 * written. Finished records and task records land in the same table with the same columns.
 */
package ads.download;

import android.content.ContentValues;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Writes download records into the helper's file_download_finish table, the only table it has.
 */
public class DownloadStore {

	public static boolean saveFinished(FinishedRecord record, SQLiteOpenHelper helper) {
		return insert(record, helper);
	}

	public static boolean saveTask(DownloadRecord record, SQLiteOpenHelper helper) {
		return insert(record, helper);
	}

	/**
	 * Opens the writable database on every call. SQLiteDatabase.insert returns -1 when the row
	 * cannot be written, so false means nothing was stored.
	 */
	private static boolean insert(DownloadRecord record, SQLiteOpenHelper helper) {
		ContentValues values = new ContentValues();
		values.put("file_url", record.fileUrl);
		values.put("file_md5", record.fileMd5);
		values.put("apk_packname", record.apkPackname);
		values.put("apk_versioncode", record.apkVersioncode);
		values.put("apk_id", record.apkId);
		values.put("apk_from", record.apkFrom);
		values.put("apk_coin", record.apkCoin);
		values.put("coin_added", record.coinAdded);
		values.put("file_state", record.fileState);
		return helper.getWritableDatabase().insert("file_download_finish", null, values) != -1;
	}
}

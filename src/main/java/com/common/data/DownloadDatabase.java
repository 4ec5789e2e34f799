/*
 * Keeps one lazily created SQLite helper for a download database whose single table holds
 * finished-file records. The table is created on first open and dropped and rebuilt on upgrade.
 * Both save methods pass the record and this helper to static DownloadStore methods, which do the
 * writing and report success as a boolean.
 */
package com.common.data;

import ads.download.FinishedRecord;
import ads.download.DownloadRecord;
import ads.download.DownloadStore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DownloadDatabase extends SQLiteOpenHelper {
	private static volatile DownloadDatabase instance = null;
	private DownloadStore store = new DownloadStore();

	private DownloadDatabase(Context context) {
		// Raising this version number makes onUpgrade run on existing databases, which discards
		// their rows.
		super(context, "ad_download.db", null, 3);
	}

	public static DownloadDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadDatabase(context);
		}
		return instance;
	}

	public final boolean saveFinished(FinishedRecord record) {
		return DownloadStore.saveFinished(record, this);
	}

	public final boolean saveTask(DownloadRecord record) {
		return DownloadStore.saveTask(record, this);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("create table file_download_finish(_id integer primary key autoincrement,file_url varchar(100),file_md5 varchar(100),apk_packname varchar(100),apk_versioncode integer,apk_id integer,apk_from integer,apk_coin integer,coin_added integer,file_state integer)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Dropping before recreating means an upgrade keeps no stored download records, whatever
		// the old version was.
		db.execSQL("drop table if exists file_download_finish");
		onCreate(db);
	}
}

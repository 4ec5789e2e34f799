/*
 * Caches one open database per helper. The first getWritableDatabase opens the file and runs
 * onCreate or onUpgrade in a transaction, and later calls reuse that handle until close. All three
 * entry points are synchronized, and the readable variant returns the writable handle.
 */
package com.soltato.reader.util;

import android.database.sqlite.SQLiteDatabase;

/**
 * Opens a database at an absolute file path (SQLiteOpenHelper keeps databases in the app's own
 * folder), creating or upgrading it to the given version on first use.
 */
public abstract class NamedDatabaseHelper {

	private final String path;
	private final SQLiteDatabase.CursorFactory factory;
	private final int version;
	private SQLiteDatabase database;

	public NamedDatabaseHelper(String path, SQLiteDatabase.CursorFactory factory, int version) {
		this.path = path;
		this.factory = factory;
		this.version = version;
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		if (database != null && database.isOpen()) {
			return database;
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, factory);
		int current = db.getVersion();
		// Version 0 means a new file. For example, stored version 3 with helper version 4 calls
		// onUpgrade(db, 3, 4), then sets the version to 4.
		if (current != version) {
			db.beginTransaction();
			try {
				if (current == 0) {
					onCreate(db);
				} else {
					onUpgrade(db, current, version);
				}
				db.setVersion(version);
				db.setTransactionSuccessful();
			} finally {
				// If onCreate or onUpgrade throws, the transaction rolls back and the stored
				// version stays unchanged; database is not set, so the next call tries again.
				db.endTransaction();
			}
		}
		onOpen(db);
		database = db;
		return db;
	}

	public synchronized SQLiteDatabase getReadableDatabase() {
		return getWritableDatabase();
	}

	public synchronized void close() {
		if (database != null && database.isOpen()) {
			database.close();
		}
		database = null;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public void onOpen(SQLiteDatabase db) {
	}
}

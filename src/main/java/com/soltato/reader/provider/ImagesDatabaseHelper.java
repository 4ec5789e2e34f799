/*
 * Creates the schema of an image-tracking database whose name the caller supplies. The database
 * keeps one row per image URL, with its retry count, update time, status and size, indexed for
 * lookup by URL and ordering by each of those fields.
 */
package com.soltato.reader.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.soltato.reader.util.NamedDatabaseHelper;

class ImagesDatabaseHelper extends NamedDatabaseHelper {

    final ImagesProvider provider;

    ImagesDatabaseHelper(ImagesProvider provider, Context context, String name) {
        super(name, null, 1);
        this.provider = provider;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Images.
        db.execSQL("CREATE TABLE images (ID INTEGER PRIMARY KEY AUTOINCREMENT,URL VARCHAR(1000) CONSTRAINT unique_url UNIQUE ON CONFLICT IGNORE,RETRIES INTEGER,UPDATE_TIME INTEGER,STATUS INTEGER,IMAGE_SIZE INTEGER);");
        db.execSQL("CREATE INDEX IF NOT EXISTS imagesUrlIndex ON images (URL);");
        db.execSQL("CREATE INDEX IF NOT EXISTS imagesUpdateTimeIndex ON images (UPDATE_TIME DESC);");
        db.execSQL("CREATE INDEX IF NOT EXISTS imagesStatusIndex ON images (STATUS DESC);");
        db.execSQL("CREATE INDEX IF NOT EXISTS imagesRetriesIndex ON images (RETRIES ASC);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
    }

}

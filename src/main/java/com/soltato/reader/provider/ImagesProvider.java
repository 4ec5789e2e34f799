/*
 * Exposes one SQLite table, images, kept in a reader folder on external storage, through a content
 * provider keyed by URI patterns. A static matcher maps the collection URI to code 1 and two
 * numeric-suffix forms to codes 2 and 3, which only query accepts, turning the numbers into a
 * LIMIT clause. onCreate must build the helper first; delete, insert, bulkInsert, query and update
 * check it for null and return zero, null or a placeholder URI when the database could not be
 * opened. Delete, update and single insert send change notifications; bulkInsert does not.
 */
package com.soltato.reader.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;

import com.soltato.reader.model.ImageColumns;

import java.io.File;
import java.util.HashMap;

public class ImagesProvider extends ContentProvider {

    private ImagesDatabaseHelper dbHelper;

    private static final UriMatcher uriMatcher;
    /**
     * Every name maps to itself, so its role is as a whitelist: with setProjectionMap the query
     * builder rejects requested columns not listed here, while the COUNT(*) and SUM(IMAGE_SIZE)
     * entries let callers ask for totals.
     */
    private static HashMap<String, String> projectionMap;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.soltato.reader.images", "images", 1);
        // "images/#" matches one numeric segment and "images/#/#" two; query reads them as a row
        // count and an offset.
        uriMatcher.addURI("com.soltato.reader.images", "images/#", 2);
        uriMatcher.addURI("com.soltato.reader.images", "images/#/#", 3);

        projectionMap = new HashMap<String, String>();
        projectionMap.put("ID", "ID");
        projectionMap.put("URL", "URL");
        projectionMap.put("STATUS", "STATUS");
        projectionMap.put("UPDATE_TIME", "UPDATE_TIME");
        projectionMap.put("RETRIES", "RETRIES");
        projectionMap.put("IMAGE_SIZE", "IMAGE_SIZE");
        projectionMap.put("COUNT(*)", "COUNT(*)");
        projectionMap.put("SUM(IMAGE_SIZE)", "SUM(IMAGE_SIZE)");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int deletedRows = 0;

        // With no database, 0 comes back before the URI is even matched.
        if (dbHelper == null) return deletedRows;

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (uriMatcher.match(uri))
        {
            case 1:
                // A null selection removes every row, and the count reports how many went.
                deletedRows = db.delete("images", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);

                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return deletedRows;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri))
        {
            case 1:
                // Only the collection has a type; codes 2 and 3 throw here even though query
                // accepts them.
                return "vnd.android.cursor.dir/vnd.soltato.reader.images";

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        Uri returnUri = insertImage(uri, values);

        if (returnUri != null)
            getContext().getContentResolver().notifyChange(returnUri, null);

        return returnUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int numInserted = 0;
        if (dbHelper != null) {
            // numInserted is set to the array length up front, so the result counts attempted
            // rows, not rows that were stored.
            int len = values.length;
            numInserted = len;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL("PRAGMA synchronous=OFF");
            db.execSQL("PRAGMA count_changes=OFF");

            db.beginTransaction();
            try {
                for (int i = 0; i < len; i++) {
                    // A row that throws is logged and skipped, so one bad value set does not abort
                    // the transaction for the rest.
                    try {
                        db.insert("images", "URL",
                                values[i]);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // May commit the work so far and briefly let other threads use the database
                    // before the transaction resumes.
                    db.yieldIfContendedSafely();
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return numInserted;
    }

    private Uri insertImage(Uri uri, ContentValues values)
    {
        long rowID;
        Uri rowURI;

        switch (uriMatcher.match(uri))
        {
            case 1:
                // A URI ending in id 0 stands in for a row, and insert still sends a change
                // notification for it.
                if (dbHelper == null)
                    return ContentUris.withAppendedId(ImageColumns.CONTENT_URI, 0);

                if (values != null)
                {
                    // Copying leaves the caller's ContentValues untouched.
                    values = new ContentValues(values);
                }
                else
                {
                    values = new ContentValues();
                }

                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // Naming URL as the null column lets an empty value set still insert a row, with
                // URL left NULL.
                rowID = db.insert("images", "URL", values);

                // insert gives -1 on failure, so the URI becomes null and insert skips the
                // notification.
                if (rowID > 0)
                {
                    rowURI = ContentUris.withAppendedId(ImageColumns.CONTENT_URI, rowID);
                }
                else
                {
                    rowURI = null;
                }

                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return rowURI;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor c = null;
        if (dbHelper != null) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            // LIMIT clause taken from the path segments, if any
            String limitBy = null;

            switch (uriMatcher.match(uri))
            {
                case 1:
                    qb.setTables("images");
                    qb.setProjectionMap(projectionMap);

                    break;

                case 2:
                    qb.setTables("images");
                    qb.setProjectionMap(projectionMap);

                    // For images/50 the clause is simply LIMIT 50.
                    limitBy = uri.getLastPathSegment();

                    break;

                case 3:
                    qb.setTables("images");
                    qb.setProjectionMap(projectionMap);

                    // For images/20/10 the segments are images, 20, 10, giving "10, 20": SQLite
                    // skips 10 rows and returns 20.
                    limitBy = uri.getLastPathSegment() + ", " + uri.getPathSegments().get(1);

                    break;

                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }

            c = qb.query(
                    dbHelper.getReadableDatabase(), projection, selection, selectionArgs,
                    null, null, sortOrder, limitBy
            );

            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int updateCount = 0;

        if (dbHelper == null) return updateCount;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.rawQuery("PRAGMA synchronous=OFF", null);
        db.rawQuery("PRAGMA count_changes=OFF", null);

        switch (uriMatcher.match(uri))
        {
            case 1:
                updateCount = db.update("images", values, selection, selectionArgs);

                getContext().getContentResolver().notifyChange(uri, null);

                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return updateCount;
    }

    @Override
    public boolean onCreate() {

        try {

            // The folder must exist before the helper opens images.db inside it.
            File dbFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/reader");

            if (!dbFolder.exists())
                dbFolder.mkdirs();

            // Still missing after mkdirs means storage is unavailable, so startup reports failure.
            if (!dbFolder.exists())
                return false;

            dbHelper = new ImagesDatabaseHelper(this,
                    getContext(), getDatabasePath());

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The cursor is closed at once since only the side effect is wanted.
            db.rawQuery("PRAGMA synchronous=OFF", null).close();

            return true;
        } catch (Throwable e)
        {
            // Any error leaves dbHelper null while still returning true, so the provider stays
            // registered and every operation falls back to its empty result.
            e.printStackTrace();
            dbHelper = null;
        }

        return true;
    }

    /**
     * Points at the same reader folder that onCreate creates.
     */
    public static String getDatabasePath()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/reader/images.db";
    }
}

/*
 * Reports where file caches live on external storage and whether that storage is writable now.
 */
package app.storage;

import android.os.Environment;

public final class StorageInfo
{
    // Root of the file caches on external storage, ending in "/".
    public static String basePath = Environment.getExternalStorageDirectory().getPath() + "/";

    // True when external storage is mounted and writable.
    public static boolean isAvailable()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}

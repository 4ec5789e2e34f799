/*
 * Keeps one shared image cache: each downloaded file sits in a hidden folder on external storage,
 * named by the hex hash of its URL, and a content-provider table holds a row per URL with status,
 * retries, update time and size. fetchImage writes files and records status 1 rows, bulkQueue adds
 * pending status 0 rows, and saveRecord with status 2 drops a row. trimCache deletes expired,
 * oldest-cached and surplus rows together with their files, and repairDatabase reconciles rows and
 * files. Bitmap helpers decode, scale and crop cached files. A synchronized set of in-progress
 * URLs turns away a second download of the same URL.
 */
package com.soltato.reader.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.soltato.reader.Application;
import com.soltato.reader.ConnectivityReceiver;
import com.soltato.reader.model.ImageColumns;
import com.soltato.reader.model.ImageRecord;
import com.soltato.reader.util.FileUtils;
import com.soltato.reader.util.StreamUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ImageCache {
    /**
     * Created lazily by getInstance on first use.
     */
    private static ImageCache instance;

    /**
     * Running byte count of cached files. loadConfig seeds it from images.db, and it is lowered by
     * the length of each file that clearCache or trimToCount deletes.
     */
    protected AtomicLong cacheSize = new AtomicLong(0);
    /**
     * URLs whose download is under way. It is read and changed only through the synchronized
     * isDownloading, markDownloading and unmarkDownloading.
     */
    protected HashSet pendingUrls = new HashSet();
    /**
     * One alternation built by loadConfig from the lines of blacklist.txt, each taken literally.
     * It stays null when that asset cannot be read.
     */
    protected Pattern blacklist;
    protected String storageDir;
    /**
     * Holds downloaded files, each named by hashUrl of its URL.
     */
    protected String imageDir;
    protected String iconDir;

    private ContentResolver resolver;

    /**
     * Shared by every cropBitmap call for the centred draw, which turns bitmap filtering on.
     */
    private final static Paint paint = new Paint();

    /**
     * The folders are created before loadConfig, which reads images.db from storageDir, so
     * storageDir must already be set.
     */
    private ImageCache() {
        resolver = Application.getInstance().getContentResolver();
        storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/reader";
        iconDir = storageDir + "/.icons";
        new File(iconDir).mkdirs();

        imageDir = storageDir + "/.images";
        new File(imageDir).mkdirs();

        loadConfig();
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * A PNG icon wins over a JPG of the same name, e.g. "feed" gives iconDir/feed.png if it
     * exists, otherwise iconDir/feed.jpg, and null if neither exists.
     */
    public String getIconPath(String name) {
        File file = new File(iconDir + "/" + name + ".png");
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            file = new File(iconDir + "/" + name + ".jpg");
            if (file.exists()) return file.getAbsolutePath();
            else return null;
        }
    }

    /**
     * find succeeds if any blacklist entry occurs anywhere in the URL, not only when the whole URL
     * matches.
     */
    public boolean matchesBlacklist(String url) {
        Matcher m = blacklist.matcher(url);
        return m.find();
    }

    /**
     * A zero-length file counts as not cached, so the empty file made by createNewFile before a
     * copy is not mistaken for an image.
     */
    public boolean isCached(String url) {
        File file = new File(getLocalPath(url));
        return file.exists() && file.length() > 0;
    }

    /**
     * fetchImage returns at once for a cached file, so this only downloads when needed. It throws
     * an IOException without a message when the file is still absent, e.g. when offline or on a
     * non-200 reply.
     */
    public String exportImage(String url) throws IOException {
        downloadImage(url);
        if (isCached(url)) {
            return saveToGallery(url);
        }
        throw new IOException();
    }

    /**
     * The copy goes into the public Pictures folder under the first free numbered name, then is
     * registered with the media store under that name with an empty description.
     */
    public String saveToGallery(String url) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        int cnt = 1;
        String fileName = "Reader HD - Photo" + cnt + ".jpg";
        File target = new File(dir.getAbsolutePath() + "/" + fileName);
        // Counts up from 1 until a name is free, e.g. with Photo1 and Photo2 present the copy
        // becomes Photo3.
        while (target.exists()) {
            fileName = "Reader HD - Photo" + (++cnt) + ".jpg";
            target = new File(dir.getAbsolutePath() + "/" + fileName);
        }
        File source = new File(getLocalPath(url));
        FileUtils.copyFile(source, target);
        MediaStore.Images.Media.insertImage(Application.getInstance().getContentResolver(),
                target.getAbsolutePath(), fileName, "");
        return target.getAbsolutePath();
    }

    public synchronized boolean isDownloading(String url) {
        return pendingUrls.contains(url);
    }

    /**
     * Returns false when the URL was already marked.
     */
    private synchronized boolean markDownloading(String url) {
        return pendingUrls.add(url);
    }

    private synchronized boolean unmarkDownloading(String url) {
        return pendingUrls.remove(url);
    }

    /**
     * Always records a successful download as a status 1 row.
     */
    public boolean downloadImage(String url) {
        return fetchImage(url, true);
    }

    /**
     * Returns true at once when the file is already cached. Returns false for a null or "null"
     * URL, when offline, or while another call is downloading the same URL. When recordDownload is true, a
     * successful download is also recorded as a status 1 row.
     */
    public boolean fetchImage(String url, boolean recordDownload) {
        // Stays true when the file is already cached, so no download is made.
        boolean result = true;
        if (url == null || "null".equals(url)) {
            return false;
        }
        if (!isCached(url)) {
            if (!ConnectivityReceiver.isConnected() || isDownloading(url)) {
                return false;
            }
            // Marked before any network work. The outer finally always unmarks it, including on
            // the early return for a null entity.
            markDownloading(url);
            HttpResponse response;
            HttpEntity entity;
            InputStream is = null;
            FileOutputStream output = null;

            BasicHttpParams httpParams = new BasicHttpParams();
            // Gives up connecting after 3 seconds and reading after 5 seconds of silence.
            HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);
            final HttpClient client = new DefaultHttpClient(httpParams);
            final HttpGet get = new HttpGet(url);
            try {
                response = client.execute(get);
                // Any status other than 200 gives false, and the finally then deletes whatever
                // file sits at the local path.
                if (response.getStatusLine().getStatusCode() == 200) {
                    entity = response.getEntity();
                    // Returns before any file is made. result is still true in the outer finally,
                    // so nothing is deleted there, but the URL is still unmarked.
                    if (entity == null) return false;
                    try {
                        is = entity.getContent();
                        File localFile = new File(getLocalPath(url));
                        localFile.createNewFile();
                        output = new FileOutputStream(localFile);
                        StreamUtils.copyStream(is, output);
                        // Recorded only after the whole body is copied. If the URL has no row yet,
                        // saveRecord inserts it without IMAGE_SIZE, since only an existing row
                        // gets the file size.
                        if (recordDownload) saveRecord(new ImageRecord(url, (byte) 1));
                    } finally {
                        if (is != null) is.close();
                        if (output != null) output.close();
                        // Drains what is left of the body so the connection is released.
                        entity.consumeContent();
                    }
                } else {
                    result = false;
                }
            } catch (IOException e) {
                // All three catch blocks behave alike: abort the request and report failure so the
                // partial file is removed.
                get.abort();
                result =  false;
            } catch (IllegalStateException e) {
                get.abort();
                result =  false;
            } catch (Exception e) {
                get.abort();
                result =  false;
            } finally {
                // Always runs, so a failed URL can be fetched again later. A file cut short by the
                // failure is deleted, so it is not taken for a cached image.
                if (!result) new File(getLocalPath(url)).delete();
                unmarkDownloading(url);
            }
        }
        return result;
    }

    /**
     * Returns null when the file is still not cached after the download attempt, or when decoding
     * fails. The decoded full-size bitmap is recycled once a scaled copy exists.
     */
    public Bitmap loadBitmap(String url, int width, int height) {
        downloadImage(url);
        if (isCached(url)) {
            Bitmap bitmap = decodeBitmap(url);
            return scaleBitmap(bitmap, width, height, true);
        }
        return null;
    }

    /**
     * A zero width or height returns the bitmap unchanged. Otherwise the result comes from
     * cropBitmap with isSquare true, and the source is recycled only when a new bitmap was made
     * and recycle is set.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int screenWidth, int screenHeight, boolean recycle) {
        if (bitmap == null) return null;
        if (screenWidth == 0 || screenHeight == 0) return bitmap;
        float scale;
        if (bitmap.getWidth() < bitmap.getHeight()) {
            scale = screenWidth / (float) bitmap.getWidth();
        } else {
            scale = screenHeight / (float) bitmap.getHeight();
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale,  scale);
        Bitmap scaled = cropBitmap(matrix, bitmap, screenWidth, screenHeight, true);
        if (recycle && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * With isSquare false and the bitmap smaller than the target on either side, it is drawn
     * unscaled and centred on a new transparent canvas. Otherwise it is scaled to cover the target
     * and then cropped to exactly width by height.
     */
    public static Bitmap cropBitmap(Matrix matrix, Bitmap bitmap, int width, int height, boolean isSquare) {
        int diffX = bitmap.getWidth() - width;
        int diffY = bitmap.getHeight() - height;
        Bitmap result;
        if (!isSquare && (diffX < 0 || diffY < 0)) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            int left = Math.max(0, diffX / 2);
            int top = Math.max(0, diffY / 2);
            // The source rectangle is at most the target size, centred when the bitmap is larger.
            // E.g. a 100x50 bitmap for a 200x100 target gives src (0,0,100,50).
            Rect src = new Rect(left, top,
                    left + Math.min(width, bitmap.getWidth()),
                    top + Math.min(height, bitmap.getHeight()));

            // Centres the same-size destination, e.g. a 100x50 source in 200x100 gives dst
            // (50,25,150,75).
            left = (width - src.width()) / 2;
            top = (height - src.height()) / 2;
            Rect dst = new Rect(left, top, width - left, height - top);

            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap, src, dst, paint);
        } else {
            float bitmapRatio = bitmap.getWidth() / (float) bitmap.getHeight();
            float canvasRatio = width / (float) height;
            Matrix cropMatrix = null;
            // A bitmap wider than the target shape is scaled by height, otherwise by width, so the
            // scaled image covers the target. E.g. 800x400 into 200x300 scales by 0.75 to 600x300.
            if (bitmapRatio > canvasRatio) {
                float scale = height / (float) bitmap.getHeight();
                // Scales between 0.9 and 1 skip resampling and the image is cropped at its own
                // size. E.g. 210x330 into 200x300 has scale about 0.95 and is only cropped.
                if (scale < 0.9f || scale > 1f) {
                    matrix.setScale(scale, scale);
                    cropMatrix = matrix;
                }
            } else {
                float scale = width / (float) bitmap.getWidth();
                if (scale < 0.9f || scale > 1f) {
                    matrix.setScale(scale, scale);
                    cropMatrix = matrix;
                }
            }

            Bitmap bitmap1 = bitmap;
            if (cropMatrix != null) {
                bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), cropMatrix, true);
            }

            int dx = Math.max(0, bitmap1.getWidth() - width);
            int dy = Math.max(0, bitmap1.getHeight() - height);
            // Portrait results keep their top edge while wider ones are centred. E.g. 400x800 into
            // 200x300 scales by 0.5 to 200x400, and dy is set to 0 so rows 0 to 299 are kept. The
            // 600x300 case crops from x 200.
            if (bitmap1.getWidth() < bitmap1.getHeight()) {
                dy = 0;
            }
            result = Bitmap.createBitmap(bitmap1, dx/2, dy/2, width, height, null, true);
            // Only the intermediate scaled copy is recycled, never the caller's bitmap.
            if (bitmap1 != bitmap) bitmap1.recycle();
        }
        return result;
    }

    public String getLocalPath(String url) {
        if (url != null && url.startsWith("file://")) {
            String path = url.substring(7);
            if (isInsideStorage(path)) {
                return path;
            }
        }
        return new StringBuffer(imageDir).append("/").append(hashUrl(url)).toString();
    }

    private boolean isInsideStorage(String path) {
        try {
            // Canonical paths resolve ".." and links, so storageDir + "/../x" counts as outside.
            String base = new File(storageDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The added separator keeps a sibling such as "/reader2/x" from passing as inside
            // "/reader".
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Hex of the 32-bit String.hashCode without leading zeros, e.g. a hash of -1 gives "ffffffff".
     * repairDatabase relies on file names having exactly this form.
     */
    public String hashUrl(String url) {
        return Integer.toHexString(url.hashCode());
    }

    /**
     * Deleting an undecodable file makes isCached false, so the next fetch downloads it again.
     */
    public Bitmap decodeBitmap(String url) {
        String path = getLocalPath(url);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            //decode error on cached image, then remove it
            File file = new File(path);
            file.delete();
        }
        return bitmap;
    }


    /**
     * Deletes every entry in imageDir but no table rows. Cancellation is checked before each file,
     * and progress is reported as (files done, total) after each file with a 50 ms pause.
     */
    public void clearCache(CancelSignal signal, ProgressListener listener) {
        File root = new File(imageDir);
        if (signal != null && signal.isCancelled()) return;

        String[] files = root.list();
        int total = files.length;
        // An empty folder returns without any progress call.
        if (total == 0) return;

        int cnt = 0;
        for (String filename : files) {
            if (signal != null && signal.isCancelled()) return;
            File file = new File(imageDir + "/" + filename);
            if (file.exists()) {
                long size = file.length();
                // cacheSize drops only for files actually deleted, and it is clamped at zero after
                // the loop.
                if (file.delete()) {
                    cacheSize.addAndGet(-size);
                }
            }
            cnt++;
            try { Thread.sleep(50); } catch (InterruptedException e) { e.printStackTrace(); }
            if (listener != null) {
                listener.onProgress(cnt, total);
            }
        }
        if (cacheSize.get() < 0) {
            cacheSize.set(0);
        }
    }

    /**
     * Deletes every row but leaves the files on disk.
     */
    public void clearDatabase() {
        resolver.delete(ImageColumns.CONTENT_URI, null, null);
    }

    public int countImages() {
        Cursor cursor = resolver.query(ImageColumns.CONTENT_URI, new String[]{"COUNT(*)"}, null, null, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Counts status 0 rows, and gives 0 when the query returns no cursor.
     */
    public int countPending() {
        Cursor cursor = resolver.query(ImageColumns.CONTENT_URI,
                new String[]{"COUNT(*)"}, "STATUS=?", new String[]{String.valueOf(0)}, null);
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Rows come in queryRecords order: newest first, then fewer retries, then lower ID.
     */
    public ArrayList getPendingRecords(int limit) {
        return queryRecords(0, limit);
    }

    /**
     * Sums IMAGE_SIZE over status 1 rows only, which are the rows trimToSize counts against its
     * limit.
     */
    public long totalCachedSize() {
        Cursor cursor = resolver.query(ImageColumns.CONTENT_URI, new String[]{"SUM(IMAGE_SIZE)"},
                "STATUS=?", new String[]{String.valueOf(1)}, null);
        long total = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                total = cursor.getLong(0);
            }
            cursor.close();
        }
        return total;
    }

    /**
     * Rows with UPDATE_TIME below ts go first, then oldest cached rows until sizes fit maxSize,
     * then rows over maxQueSize. Any Throwable is printed so the caller carries on.
     */
    public void trimCache(final long ts, final long maxSize, final int maxQueSize) {
        try {
            deleteExpired(ts);
            trimToSize(maxSize);
            trimToCount(maxQueSize);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void trimToSize(final long maxSize) {
        try {
            // Pending rows are pruned before the size check. Only status 1 sizes count toward
            // maxSize.
            pruneQueue(10000);
            long totalSize = totalCachedSize();
            // Each pass removes up to 10 of the oldest cached rows. The running total goes down by
            // their IMAGE_SIZE, the values it was summed from.
            while (totalSize > maxSize) {
                // The 100 ms pause between batches spaces out the deletes.
                totalSize = deleteOldestFiles(maxSize, totalSize);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("Reader", "Error on clean up images!");
        }
    }

    /**
     * Rows of any status are taken in batches of up to 100 in queryRecords order, newest
     * UPDATE_TIME first, and each file and row is deleted.
     */
    private void trimToCount(final int maxQueSize) {
        int total = countImages();
        while (total > maxQueSize) {
            ArrayList records = queryRecords(-1, 100);
            for (int i = 0; i < records.size(); i++) {
                final Object obj = records.get(i);
                // total is lowered before the delete, and the loop breaks once it is below the
                // limit, so the count ends one under it. E.g. limit 500 and 503 rows deletes 4
                // rows, leaving 499.
                total--;
                ImageRecord record = (ImageRecord) obj;
                try {
                    File imgFile = new File(getLocalPath(record.url));
                    if (imgFile.exists()) {
                        long len = imgFile.length();
                        cacheSize.addAndGet(-len);
                        imgFile.delete();
                    }
                    delete(record.id);
                    if (total < maxQueSize) {
                        break;
                    }
                } catch (Throwable e) {

                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void deleteExpired(long ts) {
        Cursor cursor = resolver.query(ImageColumns.CONTENT_URI, new String[]{"ID", "URL"},
                "UPDATE_TIME<" + ts, null, null);
        if (cursor != null) {
            int id;
            String url;
            if (cursor.moveToFirst()) {
                do {
                    id = cursor.getInt(0);
                    url = cursor.getString(1);
                    String path = getLocalPath(url);
                    File file = new File(path);
                    file.delete();
                    delete(id);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Takes up to 10 status 1 rows, oldest UPDATE_TIME first and the higher ID first on ties, and
     * stops once the total fits. E.g. max 100, total 130, sizes 20 then 15 returns 95. A size is
     * subtracted even when its file is already gone.
     */
    private long deleteOldestFiles(final long maxSize, long totalSize) {
        if (totalSize > maxSize) {
            Cursor cursor = resolver.query(ImageColumns.imageUri(10), new String[]{"ID", "URL", "IMAGE_SIZE"},
                    "STATUS=?", new String[]{String.valueOf(1)},
                    "UPDATE_TIME ASC,ID DESC");
            if (cursor != null) {
                int id;
                String url;
                if (cursor.moveToFirst()) {
                    do {
                        id = cursor.getInt(0);
                        url = cursor.getString(1);
                        String path = getLocalPath(url);
                        File file = new File(path);
                        totalSize -= cursor.getLong(2);
                        if (file.exists()) {
                            file.delete();
                        }
                        delete(id);
                    } while (cursor.moveToNext() && totalSize > maxSize);
                }
                cursor.close();
            }
        }
        return totalSize;
    }

    private void pruneQueue(int maxQueSize) {
        // The first row returned becomes the pivot. The delete below removes every pending row
        // that sorts after it in this same order, so the pivot is the last one kept.
        Cursor cursor = resolver.query(ImageColumns.itemImageUri(1, maxQueSize - 1),
                new String[]{"ID", "RETRIES", "UPDATE_TIME"},
                "STATUS=?", new String[]{String.valueOf(0)},
                "UPDATE_TIME DESC, RETRIES ASC, ID ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(0);
                int count = cursor.getInt(1);
                long ts = cursor.getLong(2);
                resolver.delete(ImageColumns.CONTENT_URI,
                        "STATUS=? AND (UPDATE_TIME<? OR (UPDATE_TIME=? AND (RETRIES>? OR (RETRIES =? AND ID>?))))",
                        new String[]{String.valueOf(0),
                                String.valueOf(ts), String.valueOf(ts), String.valueOf(count), String.valueOf(count), String.valueOf(id)});
            }
            cursor.close();
        }
    }

    /**
     * Status 2 removes the URL's row. A new URL is inserted with zero retries and the current time.
     * An existing row gets a new status and retry count, and for status 1 also the file size. The
     * row is matched by ID when one is set, otherwise by URL.
     */
    public void saveRecord(ImageRecord record) {
        if (record.status == 2) {
            removeByUrl(record.url);
        } else if (!existsUrl(record.url)) {
            final ContentValues ctv = new ContentValues();
            ctv.put("URL", record.url);
            ctv.put("STATUS", record.status);
            // The current time is used, not record.timestamp, unlike bulkQueue.
            ctv.put("UPDATE_TIME", System.currentTimeMillis());
            ctv.put("RETRIES", 0);
            resolver.insert(ImageColumns.CONTENT_URI, ctv);
        } else {
            final ContentValues ctv = new ContentValues();
            ctv.put("STATUS", record.status);
            ctv.put("RETRIES", record.retries);
            if (record.status == 1) {
                //update image size
                File file = new File(getLocalPath(record.url));
                if (file.exists()) {
                    // A missing file leaves IMAGE_SIZE unchanged.
                    ctv.put("IMAGE_SIZE", file.length());
                }
            }
            if (record.id > 0) {
                resolver.update(ImageColumns.CONTENT_URI, ctv, "ID=?", new String[]{String.valueOf(record.id)});
            } else {
                resolver.update(ImageColumns.CONTENT_URI, ctv, "URL=?", new String[]{record.url});
            }
        }
    }

    public void removeByUrl(String url) {
        // String.valueOf turns a null URL into "null", so only rows stored with that text match.
        resolver.delete(ImageColumns.CONTENT_URI, "URL=?", new String[]{String.valueOf(url)});
    }

    private void delete(int id) {
        resolver.delete(ImageColumns.CONTENT_URI, "ID=?", new String[]{String.valueOf(id)});
    }

    /**
     * Adds pending rows only for URLs not already stored, using each record's own timestamp.
     */
    public void bulkQueue(ArrayList records) {
        ImageRecord record;
        ArrayList contentValues = new ArrayList(records.size());
        for (int i = 0; i < records.size(); i++) {
            record = (ImageRecord) records.get(i);
            if (!existsUrl(record.url)) {
                ContentValues ctv = new ContentValues();
                ctv.put("URL", record.url);
                ctv.put("STATUS", (byte) 0);
                ctv.put("UPDATE_TIME", record.timestamp);
                ctv.put("RETRIES", 0);
                contentValues.add(ctv);
            }
        }
        // Called even when nothing is new, with an empty array.
        resolver.bulkInsert(ImageColumns.CONTENT_URI, (ContentValues[]) contentValues.toArray(new ContentValues[0]));
    }

    /**
     * Keeps the first row per URL hash and deletes later ones. It also deletes non-pending rows
     * whose file is missing, then deletes files in imageDir named by no row's hash. Any error is
     * printed and stops the repair.
     */
    public void repairDatabase() {
        Log.i("Reader", "Repairing image database...");
        int id;
        String url;
        int status;
        //first find and delete invalid content
        HashSet cachedImages = new HashSet();
        try {
            Cursor cursor = resolver.query(ImageColumns.CONTENT_URI, new String[]{"ID",
                    "URL", "STATUS"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        id = cursor.getInt(0);
                        url = cursor.getString(1);
                        status = cursor.getInt(2);
                        String hash = hashUrl(url);
                        if (cachedImages.contains(hash)) {
                            delete(id);
                        } else {
                            cachedImages.add(hash);
                        }
                        //delete inconsistency data
                        if (!isCached(url) && status != 0) {
                            delete(id);
                            try { Thread.sleep(10); } catch (Throwable e) {}
                        }

                    } while (cursor.moveToNext());
                }
                cursor.close();
                //find and delete invalid cached files
                File root = new File(imageDir);
                // Files are only checked when the row query returned a cursor.
                if (root.exists()) {
                    String[] files = root.list();
                    for (int i = 0; i < files.length; i++) {
                        if (!cachedImages.contains(files[i])) {
                            new File(imageDir + "/" + files[i]).delete();
                        } else {
                            // Each name is matched at most once against the set of row hashes.
                            cachedImages.remove(files[i]);
                        }
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A null cursor counts as no row.
     */
    private boolean existsUrl(String url) {
        Cursor cursor = resolver.query(ImageColumns.CONTENT_URI, new String[]{"ID"}, "URL=?",
                new String[]{url}, null);
        boolean result;
        if (cursor == null) {
            result = false;
        } else {
            result = cursor.moveToFirst();
            cursor.close();
        }
        return result;
    }

    /**
     * A status of -1 drops the filter and returns rows of every status. limit is carried by the
     * URI.
     */
    private ArrayList queryRecords(int status, int limit) {
        Cursor cursor = resolver.query(ImageColumns.imageUri(limit), new String[]{"ID", "URL", "STATUS", "RETRIES"},
                (status != -1 ? "STATUS=?" : null), (status != -1 ?  new String[]{String.valueOf(status)} : null),
                "UPDATE_TIME DESC, RETRIES ASC, ID ASC");
        ArrayList records = new ArrayList();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Column indexes are looked up once by name before the loop.
                int columnId = cursor.getColumnIndex("ID");
                int columnUrl = cursor.getColumnIndex("URL");
                int columnStatus = cursor.getColumnIndex("STATUS");
                int columnRetries = cursor.getColumnIndex("RETRIES");
                do {
                    ImageRecord record = new ImageRecord();
                    record.id = cursor.getInt(columnId);
                    record.url = cursor.getString(columnUrl);
                    record.status = (byte) cursor.getInt(columnStatus);
                    record.retries = (byte) cursor.getInt(columnRetries);
                    records.add(record);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return records;
    }

    /**
     * Each line is quoted literally and prefixed with "|(" and closed with ")", and the first "|"
     * is then dropped. E.g. lines "a.b" and "c" become (\Qa.b\E)|(\Qc\E).
     */
    private void loadConfig() {
        try {
            InputStream inputStream = Application.getInstance().getAssets().open("blacklist.txt");
            String[] blackArray = StreamUtils.readLines(inputStream, "UTF-8");
            StringBuilder b = new StringBuilder();
            for (String black : blackArray) {
                b.append("|(");
                b.append(Pattern.quote(black));
                b.append(")");
            }
            blacklist = Pattern.compile(b.substring(1));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // images.db holds the cache size as its first 8 bytes, read as a big-endian long. If
        // reading fails, the error is printed and cacheSize keeps its value.
        File file = new File(storageDir + "/images.db");
        if (file.exists()) {
            BufferedInputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(file));
                DataInputStream dis = new DataInputStream(is);
                long size = dis.readLong();
                cacheSize.set(size);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }


}

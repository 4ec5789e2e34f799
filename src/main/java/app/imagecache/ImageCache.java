/*
 * Shows remote images in ImageViews. display tags the view with its URL and serves a drawable from
 * an in-memory map of soft references when one is still held. Otherwise it starts a background
 * load whose result reaches a listener through a Handler callback. loadDrawable does the actual
 * fetch: it prefers a file cache under the storage base path, writes each download there before
 * decoding it, and without storage decodes straight from the network stream. One shared instance,
 * created on the first display call, holds the cache directory and the memory map.
 */
package app.imagecache;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import app.net.NetUtil;
import app.storage.StorageInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class ImageCache
{
    /**
     * Shared by every display call and set on first use.
     */
    private static volatile ImageCache instance = null;
    private String cachePath;
    /**
     * Maps a URL to a SoftReference of a Drawable, so the VM may clear an entry under memory
     * pressure; a cleared referent counts as a miss.
     */
    HashMap memory;

    private ImageCache(String path)
    {
        // The relative path is appended to StorageInfo.basePath. With display's
        // "Cache/ImageCache/" this gives the directory for all cached files, and the trailing
        // slash lets a file name be appended directly.
        this.cachePath = (StorageInfo.basePath + path);
        this.memory = new HashMap();
    }

    public static void display(String url, ImageView iv, View default_view)
    {
        if ((url != null && url.length() > 0) && (iv != null) && (default_view != null))
        {
            // Records on the view which URL it was last asked to show.
            iv.setTag(url);

            // lazily instantiate the instance
            if (instance == null)
                instance = new ImageCache("Cache/ImageCache/");

            ImageCache cache = instance;
            // The listener gets default_view, not iv, so the asynchronous result is delivered for
            // that view.
            ViewImageListener listener = new ViewImageListener(default_view);
            Drawable drawable;

            if (url != null && url.length() > 0)
            {
                // take it from the memory cache, otherwise load it in the background
                // and hand it to the listener through the handler
                SoftReference reference;
                // A hit needs three things: the key is present, a reference is stored and its
                // referent is not yet cleared. Any failure starts a background load and leaves the
                // image unset for now.
                if (!cache.memory.containsKey(url) || (reference = (SoftReference) cache.memory.get(url)) == null
                        || (drawable = (Drawable) reference.get()) == null)
                {
                    // The Handler is created on the calling thread, so ImageCallback runs there
                    // and reads the drawable from msg.obj.
                    Handler handler = new Handler(new ImageCallback(cache, listener, url));
                    new ImageLoadThread(cache, url, handler).start();
                    drawable = null;
                }
            }
            else
            {
                drawable = null;
            }

            // Only a memory hit sets the image synchronously; a loaded image arrives later through
            // the listener.
            if (drawable != null)
                iv.setImageDrawable(drawable);
        }
    }

    // Returns the drawable from the file cache, downloading it into the cache first
    // when storage is available; otherwise reads it straight from the net.
    @SuppressWarnings("unchecked")
    public final Drawable loadDrawable(String url) {
        Drawable drawable = null;

        if (url != null && url.length() > 0)
        {

            if (StorageInfo.isAvailable())
            {
                // cache
                File storage = new File(this.cachePath);

                if (!storage.exists())
                    storage.mkdirs();

                // The path is the cache directory plus NetUtil.toFileName(url), so the same URL
                // always maps to the same file and a second call reads from disk.
                String fileHashName = new StringBuilder(String.valueOf(this.cachePath)).append(NetUtil.toFileName(url)).toString();

                File imgFile = new File(fileHashName);
                // An existing file is decoded as is, without downloading again.
                if (imgFile.exists())
                {
                    // get from cache
                    drawable = Drawable.createFromPath(fileHashName);
                }
                else
                {
                    // get from net
                    try
                    {
                        InputStream is = NetUtil.openStream(url);
                        if (is != null)
                        {
                            ByteArrayOutputStream buf = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            // Reads 1024-byte chunks until read returns -1 and buffers the whole
                            // body, so the file is written in one call after the stream ends.
                            while (true)
                            {
                                int i = is.read(buffer);
                                if (i == -1)
                                    break;
                                buf.write(buffer, 0, i);
                            }
                            byte[] bytes = buf.toByteArray();
                            FileOutputStream fos = new FileOutputStream(fileHashName);
                            fos.write(bytes, 0, bytes.length);
                            fos.close();
                            buf.close();
                            // Decoding from the file just written means both the cached branch and
                            // the download branch go through createFromPath.
                            drawable = Drawable.createFromPath(fileHashName);
                        }
                    }
                    catch (IOException e)
                    {
                        // An IOException leaves drawable null, so the caller receives null for a
                        // failed download or write.
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                // net
                InputStream is = NetUtil.openStream(url);
                // Without storage nothing is kept on disk, and every call downloads again.
                if (is != null)
                {
                    drawable = Drawable.createFromStream(is, "src");
                }
            }
        }

        return drawable;
    }

}

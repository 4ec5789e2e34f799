/*
 * Fetches one address's image on a worker thread through the cache's loader, keeps a hit in the
 * cache's memory map under a soft reference, and always posts the result to the handler.
 */
package app.imagecache;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.lang.ref.SoftReference;

// Loads one image off the main thread, keeps it in the memory cache and hands it to the handler.
final class ImageLoadThread
        extends Thread
{
    private final ImageCache cache;
    private final String url;
    private final Handler handler;

    ImageLoadThread(ImageCache cache, String url, Handler handler)
    {
        this.cache = cache;
        this.url = url;
        this.handler = handler;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void run()
    {
        Drawable drawable = this.cache.loadDrawable(this.url);
        // Only a loaded drawable is cached, so a failed load is tried again next time.
        if (drawable != null)
            this.cache.memory.put(this.url, new SoftReference(drawable));
        // The message has what 0 and the drawable as obj, and is sent even when obj is null, so
        // the receiver always hears back.
        this.handler.sendMessage(this.handler.obtainMessage(0, drawable));
    }
}

/*
 * Delivers a background-loaded image on the Handler's thread. handleMessage passes the key and the
 * Drawable from msg.obj to the listener, then returns false so the Handler's own handleMessage
 * also runs.
 */
package app.imagecache;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

final class ImageCallback
        implements Handler.Callback
{
    private final String key;
    private final ImageListener listener;
    final ImageCache cache;

    ImageCallback(ImageCache cache, ImageListener listener, String key)
    {
        this.cache = cache;
        this.listener = listener;
        this.key = key;
    }

    @Override
    public final boolean handleMessage(Message msg)
    {
        this.listener.onImageLoaded(this.key, (Drawable)msg.obj);
        return false;
    }
}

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

    ImageCallback(ImageCache aImageCache, ImageListener listener, String theKey)
    {
        this.cache = aImageCache;
        this.listener = listener;
        this.key = theKey;
    }

    @Override
    public final boolean handleMessage(Message msg)
    {
        this.listener.onImageLoaded(this.key, (Drawable)msg.obj);
        return false;
    }
}

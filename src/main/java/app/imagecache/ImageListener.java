/*
 * Callback for a finished image load, given the key it was requested under and the drawable.
 */
package app.imagecache;

import android.graphics.drawable.Drawable;

public interface ImageListener
{
    void onImageLoaded(String key, Drawable drawable);
}

/*
 * Implements the image callback for rows whose placeholder shares a parent with the target image
 * view. Nothing changes unless an image arrived and a matching tagged ImageView is found.
 */
package app.imagecache;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

// Puts a loaded image into the ImageView tagged with its address, next to the default view,
// and hides the default view.
final class ViewImageListener
        implements ImageListener
{
    private final View defaultView;

    ViewImageListener(View defaultView)
    {
        this.defaultView = defaultView;
    }

    @Override
    public final void onImageLoaded(String key, Drawable drawable)
    {
        // With a null image, or a placeholder that has no View parent, the placeholder stays
        // visible.
        if (drawable == null || !(this.defaultView.getParent() instanceof View))
            return;

        // Lookup is by tag, so a recycled row whose ImageView now carries another key ignores a
        // late result for the old key.
        View view = ((View) this.defaultView.getParent()).findViewWithTag(key);
        if (view instanceof ImageView)
        {
            ((ImageView) view).setImageDrawable(drawable);
            this.defaultView.setVisibility(View.GONE);
        }
    }
}

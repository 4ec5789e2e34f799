package app.imagecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltato.reader.ReaderTestRunner;
import com.soltato.reader.TestProcess;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(ReaderTestRunner.class)
public class ImageCacheTest {

    @Test
    public void displayLoadsTheImageIntoTheTaggedViewAndHidesTheDefault() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File png = File.createTempFile("image", ".png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        LinearLayout parent = new LinearLayout(context);
        ImageView image = new ImageView(context);
        View placeholder = new View(context);
        parent.addView(image);
        parent.addView(placeholder);

        ImageCache.display(png.toURI().toString(), image, placeholder);
        TestProcess.until("the image shown", 5000, () -> placeholder.getVisibility() == View.GONE);

        assertNotNull(image.getDrawable());
        assertEquals(View.GONE, placeholder.getVisibility());
    }
}

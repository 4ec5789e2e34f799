/*
 * Tests that ImageCache.display puts an image into an ImageView and hides the placeholder view
 * once the image is shown. The first test loads a PNG from a local file URI. The second serves the
 * image over a loopback HTTP server whose first answer is cut off halfway. It checks that a failed
 * load leaves the placeholder visible and that the next display call downloads the image again
 * instead of using the broken copy.
 */
package app.imagecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltato.reader.ReaderTestRunner;
import com.soltato.reader.TestProcess;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(ReaderTestRunner.class)
public class ImageCacheTest {

    @Test
    public void displayLoadsTheImageIntoTheTaggedViewAndHidesTheDefault() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A 4×4 ARGB bitmap compressed to PNG gives a small valid image file; the stream is closed
        // before display so the file is complete when the loader reads it.
        File png = File.createTempFile("image", ".png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        LinearLayout parent = new LinearLayout(context);
        ImageView image = new ImageView(context);
        View placeholder = new View(context);
        parent.addView(image);
        parent.addView(placeholder);

        // The load finishes asynchronously, so the test polls for up to five seconds until the
        // placeholder turns GONE before checking the drawable.
        ImageCache.display(png.toURI().toString(), image, placeholder);
        TestProcess.until("the image shown", 5000, () -> placeholder.getVisibility() == View.GONE);

        assertNotNull(image.getDrawable());
        assertEquals(View.GONE, placeholder.getVisibility());
    }

    @Test
    public void anImageWhoseDownloadBrokeOffIsFetchedAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // with a card mounted, images are kept in the file cache
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // the first answer breaks off after half the image, later ones are whole
        AtomicInteger answers = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port, which is read back through
        // getAddress().getPort() when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", x -> {
            byte[] body = png.toByteArray();
            // Only the answer numbered 0 is cut; every later request gets the whole body, and the
            // counter also tells how many requests reached the server.
            boolean cut = answers.getAndIncrement() == 0;
            // A length of 0 makes the server use chunked encoding, so the half body has no
            // declared end. Throwing before close() ends the exchange without the final chunk, and
            // the client sees a broken download.
            x.sendResponseHeaders(200, cut ? 0 : body.length);
            x.getResponseBody().write(body, 0, cut ? body.length / 2 : body.length);
            x.getResponseBody().flush();
            if (cut) {
                throw new IllegalStateException("connection lost");
            }
            x.close();
        });
        server.start();
        String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort()
                + "/image" + System.nanoTime() + ".png";

        LinearLayout parent = new LinearLayout(context);
        ImageView image = new ImageView(context);
        View placeholder = new View(context);
        parent.addView(image);
        parent.addView(placeholder);
        ImageCache.display(url, image, placeholder);
        // Joining every live ImageLoadThread waits for the first, broken load to finish, so the
        // visibility check below sees its final result; threads that have already ended are not in
        // the map.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof ImageLoadThread) {
                t.join();
            }
        }
        assertEquals(View.VISIBLE, placeholder.getVisibility());

        ImageCache.display(url, image, placeholder);
        TestProcess.until("the image shown", 5000, () -> placeholder.getVisibility() == View.GONE);
        server.stop(0);
        // Two answers prove the second display call went back to the network rather than using the
        // half file.
        assertEquals(2, answers.get());
    }
}

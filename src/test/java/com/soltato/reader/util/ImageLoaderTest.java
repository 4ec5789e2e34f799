/*
 * Checks that when an ImageView is handed a new url while its first download is still running, the
 * first download's bitmap is not shown in that view once it finishes. A local HttpServer holds
 * every response behind a latch, so two downloads can be caught in flight together. ImageCache is
 * pointed at the loader's store so that isDownloading sees the loader's downloads.
 */
package com.soltato.reader.util;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.soltato.reader.ReaderTestRunner;
import com.soltato.reader.TestProcess;
import com.soltato.reader.image.ImageCache;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(ReaderTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void aViewTurnedToAnImageAnotherViewIsLoadingDropsItsOlderLoad() throws Exception {
        TestProcess.fresh();
        TestProcess.network(true);
        // a process has one image cache, the one the loader took when it was first used
        ReflectionHelpers.setStaticField(ImageCache.class, "instance", ReflectionHelpers.getStaticField(ImageLoader.class, "bitmapStore"));
        ImageCache cache = ImageCache.getInstance();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // images are sent once the gate opens, so both downloads are under way at once
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // One thread per exchange, so both requests can wait on the gate at once instead of the
        // second queuing behind the first.
        server.setExecutor(command -> new Thread(command).start());
        server.createContext("/", x -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            x.sendResponseHeaders(200, png.size());
            x.getResponseBody().write(png.toByteArray());
            x.close();
        });
        server.start();
        // The nanoTime part makes these urls differ from those of any earlier run in the same
        // process.
        String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/" + System.nanoTime();
        String river = base + "river.png", hills = base + "hills.png";
        Context context = RuntimeEnvironment.getApplication();
        ImageView recycled = new ImageView(context), other = new ImageView(context);
        ImageLoader loader = ImageLoader.getInstance();

        loader.loadImage(river, recycled, 40, 40, false);
        // Taken now because recycled is handed another url below, and this river task must still
        // be waited on by itself.
        ImageLoadTask riverLoad = ImageLoader.taskOf(recycled);
        loader.loadImage(hills, other, 40, 40, false);
        TestProcess.until("both downloads under way", 5000, () -> cache.isDownloading(river) && cache.isDownloading(hills));

        // recycled now asks for the image that other is already downloading, while its own river
        // download is still held at the gate.
        loader.loadImage(hills, recycled, 40, 40, false);
        gate.countDown();
        TestProcess.until("the river load ended", 10000, () -> riverLoad.getStatus() == AsyncTask.Status.FINISHED);
        server.stop(0);

        // recycled may not show a bitmap here; the river bytes that arrived for it must have been
        // dropped.
        assertFalse(recycled.getDrawable() instanceof BitmapDrawable);
    }
}

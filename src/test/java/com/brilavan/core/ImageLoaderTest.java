/*
 * Runs ImageLoader.loadBitmap against a local ImageServer, a temporary PNG file and a malformed
 * URL. Each callback is turned into a string such as "ok 300x200" or "failed HTTP 404", so every
 * outcome can be checked with a single equality.
 */
package com.brilavan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.brilavan.ad.AdTestBase;
import com.brilavan.ad.ImageServer;
import com.brilavan.core.common.image.ImageLoader;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class ImageLoaderTest extends AdTestBase {
    private String load(String url) throws InterruptedException {
        // A one-element array lets the anonymous callback hand its result back to this method.
        String[] result = new String[1];
        ImageLoader.getInstance().loadBitmap(activity, url, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onSuccess(String u, Bitmap bitmap) {
                result[0] = "ok " + bitmap.getWidth() + "x" + bitmap.getHeight();
            }

            @Override
            public void onFailed(String u, String msg) {
                result[0] = "failed " + msg;
            }
        });
        // Polls for up to 500 rounds of 10 ms; a load that never answers leaves null, which fails
        // the caller's check.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return result[0];
    }

    @Test
    public void loadsHttpAndFileImagesAndReportsEachFailure() throws Exception {
        try (ImageServer server = new ImageServer()) {
            assertEquals("ok 300x200", load(server.url("/img.png")));
            assertEquals("failed HTTP 404", load(server.url("/missing.png")));
            assertEquals("failed not an image", load(server.url("/text")));
        }
        File file = File.createTempFile("img", ".png");
        Files.write(file.toPath(), ImageServer.png(40, 30));
        // A file: URI, so the loader must read local files as well as HTTP.
        assertEquals("ok 40x30", load(file.toURI().toString()));
        // Only the prefix is checked, so the rest of the exception message may vary.
        assertTrue(load("not a url").startsWith("failed java.net.MalformedURLException"));
    }
}

/*
 * Shared setup for the plaque view tests, built on AdTestBase. ad() makes a NativeAd with a fixed
 * title and description and one kind of media. URL media starts a local ImageServer on first use,
 * and stopServer closes it after the test. await() polls a condition while idling between checks,
 * and failed() and assertFails read the reportError lines logged for a config id. assertStill
 * watches a button across real frames.
 */
package com.brilavan.ad.nat.plaque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.Choreographer;
import android.view.View;

import com.brilavan.ad.AdTestBase;
import com.brilavan.ad.ImageServer;
import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.nat.NativeAd;

import org.junit.After;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Native ads with each kind of media, a wait for image loads and a check for failures. */
public abstract class ViewTestBase extends AdTestBase {
    /**
     * Null until url() first runs; JUnit makes a fresh instance for each test, so each test gets
     * at most one server.
     */
    protected ImageServer server;

    @After
    public void stopServer() {
        // Tests that use no URL media never start a server.
        if (server != null) {
            server.close();
        }
    }

    /** An ad whose media is "media" (a view), "bitmap", "url", "missing" (a 404 url) or "none". */
    protected NativeAd ad(AdConfig config, String media) throws Exception {
        NativeAd ad = new NativeAd(activity, config);
        ad.setTitle("T");
        ad.setDesc("D");
        // Any other string, such as "none", sets no media at all.
        if (media.equals("media")) {
            ad.setMediaView(new View(activity));
        } else if (media.equals("bitmap")) {
            ad.setImageBitmap(bitmap(300, 200));
        } else if (media.equals("url") || media.equals("missing")) {
            // The server answers /missing.png with HTTP 404, the same answer ImageLoaderTest
            // expects from it.
            ad.setImageList(Collections.singletonList(url(media.equals("url") ? "/img.png" : "/missing.png")));
        }
        return ad;
    }

    protected String url(String path) throws Exception {
        if (server == null) {
            server = new ImageServer();
        }
        return server.url(path);
    }

    protected static Bitmap bitmap(int w, int h) {
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 500 rounds of about 10 ms without failing, so callers must assert the
        // condition again, as assertFails does.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Waits for the config to report this code, then checks the view is off the window. */
    protected static void assertFails(AdConfig config, String code, View view) throws InterruptedException {
        await(() -> failed(config.getId(), code));
        assertTrue(failed(config.getId(), code));
        // The parent is checked only after one more idle(), so a removal queued after the error
        // report still counts.
        idle();
        assertNull(view.getParent());
    }

    /** Checks over 300 ms of frames that a closed view's button no longer pulses or swings. */
    protected static void assertStill(View button) {
        String was = button.getScaleX() + " " + button.getRotation();
        // Seeded with the starting state, so any frame where scaleX or rotation differs adds a
        // second entry and the final equality fails; for example, a pulse at scale 1.1 with no
        // rotation would add "1.1 0.0".
        Set<String> seen = new LinkedHashSet<>(Collections.singleton(was));
        long end = SystemClock.uptimeMillis() + 300;
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                seen.add(button.getScaleX() + " " + button.getRotation());
                // Re-posts itself on every frame until 300 ms of uptime have passed.
                if (SystemClock.uptimeMillis() < end) {
                    Choreographer.getInstance().postFrameCallback(this);
                }
            }
        });
        idle();
        assertEquals(Collections.singleton(was), seen);
    }

    protected static boolean failed(int id, String code) {
        for (String line : logged(id, "reportError")) {
            // The space after the code stops, say, code -1 from matching a line that holds
            // code=-13.
            if (line.contains("code=" + code + " ")) {
                return true;
            }
        }
        return false;
    }
}

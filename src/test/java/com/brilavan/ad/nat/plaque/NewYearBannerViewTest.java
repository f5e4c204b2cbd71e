/*
 * Checks NewYearBannerView, a banner pinned to the bottom of the screen at a height of 100 whose
 * button swings back and forth. The swing is sampled frame by frame over the first two seconds of
 * uptime, and its extremes must lie just beyond ±13 and within ±15 degrees. The close control
 * removes the banner and marks the config CLOSED. Media may come from a view, a bitmap or a URL; a
 * missing image fails with -13 and no media fails with -12.
 */
package com.brilavan.ad.nat.plaque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.res.ResourceId;

import org.junit.Test;

public class NewYearBannerViewTest extends ViewTestBase {
    @Test
    public void showsA100dpBottomBannerWithASwingingButtonAndClosesOnItsCloseControl() throws Exception {
        AdConfig c = config("id", "61", "type", "banner");
        NewYearBannerView view = new NewYearBannerView(activity, ad(c, "bitmap"));
        view.showAd(c, listener);
        assertEquals("[banner]", added.toString());
        assertTrue(onScreen(NewYearBannerView.class).contains(view));
        // A banner records markShowing then onOpenSuccess as soon as it is shown.
        assertEquals("[markShowing, onOpenSuccess]", events(61).toString());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(100, lp.height);
        assertEquals(Gravity.BOTTOM, lp.gravity);
        View button = view.findViewById(ResourceId.dialog_btn);
        // Running minimum and maximum of the button's rotation, both starting at 0.
        float[] range = {0, 0};
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                range[0] = Math.min(range[0], button.getRotation());
                range[1] = Math.max(range[1], button.getRotation());
                // Reposts itself each frame until uptime reaches 2000 ms, so idle() below keeps
                // running frames until then.
                if (SystemClock.uptimeMillis() < 2000) {
                    Choreographer.getInstance().postFrameCallback(this);
                }
            }
        });
        idle();
        // The swing must reach past 13 degrees on both sides but never exceed 15.
        assertTrue(range[0] + " to " + range[1], range[0] < -13 && range[0] >= -15 && range[1] > 13 && range[1] <= 15);
        view.findViewById(ResourceId.close_view).performClick();
        assertTrue(onScreen(NewYearBannerView.class).isEmpty());
        assertEquals(AdConfig.Status.CLOSED, c.getStatus());
    }

    @Test
    public void mediaComesFromTheViewTheBitmapOrTheUrlAndFailsWithoutOne() throws Exception {
        AdConfig c = config("id", "62", "type", "banner");
        NativeAd withView = ad(c, "media");
        NewYearBannerView view = new NewYearBannerView(activity, withView);
        view.showAd(c, listener);
        assertTrue(view.findViewById(ResourceId.fl_mediaViewContainer) == withView.getMediaView().getParent());
        assertTrue(onScreen(NewYearBannerView.class).contains(view));
        view.closeAd();
        // The button is checked with assertStill after closeAd.
        assertStill(view.findViewById(ResourceId.dialog_btn));

        NativeAd fromUrl = ad(c, "url");
        NewYearBannerView later = new NewYearBannerView(activity, fromUrl);
        later.showAd(c, listener);
        // The URL banner waits for its image before it is attached.
        assertFalse(onScreen(NewYearBannerView.class).contains(later));
        await(() -> later.getParent() != null);
        assertTrue(onScreen(NewYearBannerView.class).contains(later));
        assertEquals(300, fromUrl.getImageBitmap().getWidth());

        AdConfig missing = config("id", "63", "type", "banner");
        NewYearBannerView never = new NewYearBannerView(activity, ad(missing, "missing"));
        never.showAd(missing, listener);
        assertFails(missing, "-13", never);

        AdConfig none = config("id", "64", "type", "banner");
        new NewYearBannerView(activity, ad(none, "none")).showAd(none, listener);
        assertTrue(failed(64, "-12"));
        // Only the media-view and URL banners were added; the failing ones added nothing.
        assertEquals("[banner, banner]", added.toString());
    }
}

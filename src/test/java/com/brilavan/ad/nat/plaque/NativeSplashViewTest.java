/*
 * Tests NativeSplashView, which shows the host app's name, version and icon above the ad media and
 * counts down a skip control. The countdown reads 4 s shortly after showing, drops by one each
 * second, and closes the view about four seconds in, marking the config CLOSED. In portrait the
 * media height is two thirds of its width; in landscape the width is three halves of its height. A
 * tap on skip closes the view at once and stops the timer, so no later close event follows.
 */
package com.brilavan.ad.nat.plaque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.res.ResourceId;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class NativeSplashViewTest extends ViewTestBase {
    /**
     * Reads the text of a child TextView; the cast assumes the id belongs to one.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAppInfoCountsDownAndClosesWhenTheTimerEnds() throws Exception {
        AdConfig c = config("id", "81", "type", "natSplash");
        NativeSplashView view = new NativeSplashView(activity, ad(c, "bitmap"));
        view.showAd(c, listener);
        assertEquals("[natSplash]", added.toString());
        assertTrue(onScreen(NativeSplashView.class).contains(view));
        assertEquals("[onShow]", events(81).toString());
        // Name and version come from the host application's package info.
        assertEquals("Brilavan Ads 1.0.0", text(view, ResourceId.app_name) + " " + text(view, ResourceId.app_version));
        assertNotNull(((ImageView) view.findViewById(ResourceId.app_icon)).getDrawable());
        View media = view.findViewById(ResourceId.fl_mediaViewContainer);
        idleFor(150);
        // After 150 ms of layout, the portrait media is 3:2 with its height derived from its
        // width.
        assertEquals(media.getWidth() * 2 / 3, media.getHeight());
        // 150 ms after showing, the countdown still reads 4 s.
        assertEquals("跳过4s", text(view, ResourceId.close_view));
        idleFor(1000);
        // One more second takes the countdown down to 3 s while the view stays up.
        assertEquals("跳过3s", text(view, ResourceId.close_view));
        assertTrue(onScreen(NativeSplashView.class).contains(view));
        idleFor(3000);
        // By about 4.15 s in, the timer has closed the view by itself.
        assertTrue(onScreen(NativeSplashView.class).isEmpty());
        assertEquals(AdConfig.Status.CLOSED, c.getStatus());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeSizesMediaFromItsHeightAndATapOnSkipCloses() throws Exception {
        ApplicationInfo app = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        // labelRes 0 makes the label fall back to nonLocalizedLabel, so the view must show "Host".
        app.labelRes = 0;
        app.nonLocalizedLabel = "Host";
        AdConfig c = config("id", "82", "type", "natSplash");
        NativeSplashView view = new NativeSplashView(activity, ad(c, "bitmap"));
        view.showAd(c, listener);
        assertEquals("Host", text(view, ResourceId.app_name));
        idleFor(150);
        View media = view.findViewById(ResourceId.fl_mediaViewContainer);
        assertEquals(media.getHeight() * 3 / 2, media.getWidth());
        view.findViewById(ResourceId.close_view).performClick();
        assertTrue(onScreen(NativeSplashView.class).isEmpty());
        assertEquals("[onShow, setClosed]", events(82).toString());
        idleFor(5000);
        // Five more seconds change nothing, so the countdown does not fire a second close after
        // the skip tap.
        assertEquals("[onShow, setClosed]", events(82).toString());
    }

    @Test
    public void mediaComesFromTheViewTheBitmapOrTheUrlAndFailsWithoutOne() throws Exception {
        AdConfig c = config("id", "83", "type", "natSplash");
        NativeAd withView = ad(c, "media");
        NativeSplashView view = new NativeSplashView(activity, withView);
        view.showAd(c, listener);
        assertTrue(view.findViewById(ResourceId.fl_mediaViewContainer) == withView.getMediaView().getParent());
        assertTrue(onScreen(NativeSplashView.class).contains(view));
        view.closeAd();

        NativeSplashView later = new NativeSplashView(activity, ad(c, "url"));
        later.showAd(c, listener);
        // A URL ad is only attached once its image has loaded.
        assertFalse(onScreen(NativeSplashView.class).contains(later));
        await(() -> later.getParent() != null);
        assertTrue(later.findViewById(ResourceId.img_big) != null);

        AdConfig missing = config("id", "84", "type", "natSplash");
        NativeSplashView never = new NativeSplashView(activity, ad(missing, "missing"));
        never.showAd(missing, listener);
        assertFails(missing, "-13", never);

        AdConfig none = config("id", "85", "type", "natSplash");
        new NativeSplashView(activity, ad(none, "none")).showAd(none, listener);
        assertTrue(failed(85, "-12"));
        // The -13 and -12 cases add nothing, leaving one entry each for the media-view and URL
        // ads.
        assertEquals("[natSplash, natSplash]", added.toString());
    }
}

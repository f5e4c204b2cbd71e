/*
 * Tests GifNativeBannerView on the density-1 screen of ViewTestBase. showAd attaches the banner
 * through the listener, or straight into the banner container when the listener is null, sizes it
 * from the sizeType parameter and closes it from its close control. The ad() helper supplies ads
 * with different media kinds. The tests check where the media ends up and which error codes the
 * config logs when no media can be shown.
 */
package com.brilavan.ad.nat.plaque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdContext;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.res.ResourceId;

import org.junit.Test;

/** Density 1: a dp is a pixel. */
public class GifNativeBannerViewTest extends ViewTestBase {
    /**
     * Formats layout params as width x height, for example "600x100".
     */
    private static String size(ViewGroup.LayoutParams lp) {
        return lp.width + "x" + lp.height;
    }

    @Test
    public void showsA6To1BannerAndClosesOnItsCloseControl() throws Exception {
        AdConfig c = config("id", "51", "type", "banner", "sizeType", "8");
        GifNativeBannerView view = new GifNativeBannerView(activity, ad(c, "bitmap"));
        view.showAd(c, listener);
        assertEquals("[banner]", added.toString());
        assertTrue(onScreen(GifNativeBannerView.class).contains(view));
        // sizeType 8 gives a 6:1 banner of 600 by 100 px.
        assertEquals("600x100", size(view.getLayoutParams()));
        view.findViewById(ResourceId.close_view).performClick();
        assertTrue(onScreen(GifNativeBannerView.class).isEmpty());
        assertEquals(AdConfig.Status.CLOSED, c.getStatus());
    }

    @Test
    public void heightIs80ForSizeType7And50OtherwiseAndTheContainerIsWidenedUntilClose() throws Exception {
        ViewGroup container = AdContext.getInstance().getContainer("banner");
        container.getLayoutParams().width = 100;
        AdConfig c7 = config("id", "52", "type", "banner", "sizeType", "7");
        GifNativeBannerView view = new GifNativeBannerView(activity, ad(c7, "bitmap"));
        // With a null listener, the view goes into the AdContext banner container.
        view.showAd(c7, null);
        assertEquals(container, view.getParent());
        assertEquals("480x80", size(view.getLayoutParams()));
        // The 100 px container is widened to fit the 480 px banner and is restored to 100 on
        // close.
        assertEquals(480, container.getLayoutParams().width);
        view.findViewById(ResourceId.close_view).performClick();
        assertEquals(100, container.getLayoutParams().width);

        container.getLayoutParams().width = 1000;
        AdConfig other = config("id", "53", "type", "banner", "sizeType", "3");
        GifNativeBannerView wide = new GifNativeBannerView(activity, ad(other, "bitmap"));
        wide.showAd(other, null);
        assertEquals("300x50", size(wide.getLayoutParams()));
        // A container already wider than the 300 px banner keeps its width, and closing leaves it
        // at 1000.
        assertEquals(1000, container.getLayoutParams().width);
        wide.closeAd();
        assertEquals(1000, container.getLayoutParams().width);

        container.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        GifNativeBannerView full = new GifNativeBannerView(activity, ad(other, "bitmap"));
        full.showAd(other, null);
        full.closeAd();
        // A MATCH_PARENT width is kept through both show and close.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().width);
    }

    @Test
    public void mediaComesFromTheViewTheBitmapOrTheUrlAndFailsWithoutOne() throws Exception {
        AdConfig c = config("id", "54", "type", "banner");
        NativeAd withView = ad(c, "media");
        GifNativeBannerView view = new GifNativeBannerView(activity, withView);
        view.showAd(c, listener);
        ViewGroup box = view.findViewById(ResourceId.fl_mediaViewContainer);
        assertEquals(box, withView.getMediaView().getParent());

        GifNativeBannerView fromBitmap = new GifNativeBannerView(activity, ad(c, "bitmap"));
        fromBitmap.showAd(c, listener);
        ViewGroup bitmapBox = fromBitmap.findViewById(ResourceId.fl_mediaViewContainer);
        assertTrue(bitmapBox.getChildAt(0) instanceof ImageView);

        NativeAd fromUrl = ad(c, "url");
        GifNativeBannerView later = new GifNativeBannerView(activity, fromUrl);
        later.showAd(c, listener);
        ViewGroup urlBox = later.findViewById(ResourceId.fl_mediaViewContainer);
        // A url ad is shown before its image arrives, with an empty media box that fills once the
        // load finishes.
        assertEquals(0, urlBox.getChildCount());
        assertTrue(onScreen(GifNativeBannerView.class).contains(later));
        await(() -> urlBox.getChildCount() > 0);
        // Matches the 300 px width of the PNG that ImageServer serves.
        assertEquals(300, fromUrl.getImageBitmap().getWidth());

        AdConfig missing = config("id", "55", "type", "banner");
        new GifNativeBannerView(activity, ad(missing, "missing")).showAd(missing, listener);
        // The missing ad's failure is logged with code -13 only after an asynchronous wait, so the
        // test polls for it.
        await(() -> failed(55, "-13"));
        assertTrue(failed(55, "-13"));

        AdConfig none = config("id", "56", "type", "banner");
        GifNativeBannerView never = new GifNativeBannerView(activity, ad(none, "none"));
        never.showAd(none, listener);
        // An ad with no media fails with -12 at once and is never attached.
        assertTrue(failed(56, "-12"));
        assertEquals(null, never.getParent());
        // Four adds: the media, bitmap, url and missing ads. The missing one is added before its
        // load fails, and the none ad is not added.
        assertEquals(4, added.size());
    }
}

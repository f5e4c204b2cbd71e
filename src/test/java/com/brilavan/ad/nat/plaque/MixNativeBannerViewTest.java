/*
 * Tests MixNativeBannerView on the 320 px, density-1 screen. show() builds the view and calls
 * showAd with the ad's own config and the host listener, so every shown banner is added through
 * listener. The subStyle parameter picks the banner height and, from 6 up, a template layout. The
 * media box width follows the media view, the bitmap's aspect or the icon, and assertTextsFit
 * checks that the title and description stay inside the banner.
 */
package com.brilavan.ad.nat.plaque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brilavan.ad.R;
import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.res.ResourceId;

import org.junit.Test;

/** The screen is 320 px wide at density 1. */
public class MixNativeBannerViewTest extends ViewTestBase {
    private MixNativeBannerView show(NativeAd ad) {
        MixNativeBannerView view = new MixNativeBannerView(activity, ad);
        view.showAd(ad.getAdParam(), listener);
        return view;
    }

    @Test
    public void showsAsABannerAndClosesOnItsCloseControl() throws Exception {
        AdConfig c = config("id", "41", "type", "banner", "subStyle", "0");
        MixNativeBannerView view = show(ad(c, "bitmap"));
        assertEquals("[banner]", added.toString());
        assertTrue(onScreen(MixNativeBannerView.class).contains(view));
        // Opening logs onOpenSuccess before onShow for the config.
        assertEquals("[onOpenSuccess, onShow]", events(41).toString());
        view.findViewById(R.id.mix_img_close).performClick();
        assertTrue(onScreen(MixNativeBannerView.class).isEmpty());
        assertEquals(AdConfig.Status.CLOSED, c.getStatus());
        assertStill(view.findViewById(R.id.dialog_btn));
    }

    @Test
    public void heightFollowsTheStyleAndStyles6UpAreTemplatesThatStillClose() throws Exception {
        // Expected banner heights indexed by subStyle, 0 through 12.
        int[] heights = {50, 80, 100, 120, 150, 50, 50, 50, 50, 50, 80, 100, 50};
        for (int style = 0; style < heights.length; style++) {
            AdConfig c = config("id", "42", "type", "banner", "subStyle", "" + style);
            NativeAd ad = ad(c, "media");
            MixNativeBannerView view = show(ad);
            assertEquals("style " + style, heights[style], view.getLayoutParams().height);
            // Only styles below 6 use the layout that contains mix_native_root.
            assertEquals("style " + style, style >= 6, view.findViewById(R.id.mix_native_root) == null);
            View holder = (View) ad.getMediaView().getParent();
            assertEquals(ResourceId.fl_mediaViewContainer, holder.getId());
            if (style >= 6) {
                assertEquals(2, holder.getLayoutParams().width);
                ((android.view.ViewGroup) view.getChildAt(0)).getChildAt(1).performClick();
                assertEquals(null, view.getParent());
            }
        }
    }

    @Test
    public void mediaViewBitmapOrIconFillTheLeftBox() throws Exception {
        AdConfig c = config("id", "43", "type", "banner", "subStyle", "0");
        // media: 16:9 of the 50 px height, clamped to 320 - 80 - 120 for style 2
        assertEquals(89, show(ad(c, "media")).findViewById(ResourceId.fl_mediaViewContainer).getLayoutParams().width);
        AdConfig c2 = config("id", "44", "type", "banner", "subStyle", "2");
        // Style 2's 100 px height would give about 178, which is above the 120 px cap.
        assertEquals(120, show(ad(c2, "media")).findViewById(ResourceId.fl_mediaViewContainer).getLayoutParams().width);

        // bitmap: the image's aspect at the banner height; a tall one gets a blurred backdrop
        MixNativeBannerView wide = show(ad(c, "bitmap"));
        // A width of 75 at a 50 px height means the bitmap is three wide for every two high.
        assertEquals(75, wide.findViewById(ResourceId.fl_mediaViewContainer).getLayoutParams().width);
        assertEquals(View.GONE, wide.findViewById(R.id.mix_img_big).getVisibility());
        NativeAd tallAd = ad(c, "none");
        tallAd.setImageBitmap(bitmap(100, 300));
        MixNativeBannerView tall = show(tallAd);
        // A 100x300 bitmap at a 50 px height gives 16.7, which appears as 16, and it turns on the
        // blurred backdrop.
        assertEquals(16, tall.findViewById(ResourceId.fl_mediaViewContainer).getLayoutParams().width);
        assertEquals(View.VISIBLE, tall.findViewById(R.id.mix_img_big).getVisibility());
        assertTextsFit(tall);

        // icon only: loaded from its url, else hidden; the window still draws with the box hidden
        NativeAd iconAd = ad(c, "none");
        iconAd.setIconUrl(url("/img.png"));
        MixNativeBannerView icon = show(iconAd);
        View big = icon.findViewById(R.id.mix_img_big);
        // The icon arrives asynchronously, so the test polls until the backdrop becomes visible.
        await(() -> big.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, icon.findViewById(ResourceId.fl_mediaViewContainer).getVisibility());
        // The icon box is square at the 50 px banner height.
        assertEquals(50, icon.findViewById(ResourceId.fl_mediaViewContainer).getLayoutParams().width);
        assertTextsFit(icon);
        NativeAd badIcon = ad(c, "none");
        badIcon.setIconUrl(url("/missing.png"));
        View badBox = show(badIcon).findViewById(ResourceId.fl_mediaViewContainer);
        // A failed icon load hides the box.
        await(() -> badBox.getVisibility() == View.GONE);
        assertEquals(View.GONE, badBox.getVisibility());
        MixNativeBannerView none = show(ad(c, "none"));
        idleFor(1000);
        // With no media at all, the box is hidden once one second of fake time has passed.
        assertEquals(View.GONE, none.findViewById(ResourceId.fl_mediaViewContainer).getVisibility());
    }

    /** The title and description have width, inside the banner, beside the blurred backdrop. */
    private static void assertTextsFit(MixNativeBannerView view) {
        // Runs pending layout so that positions and widths hold real values.
        idle();
        int[] banner = new int[2];
        view.getLocationInWindow(banner);
        for (int id : new int[]{R.id.mix_tv_tittle, R.id.mix_tv_desc}) {
            View text = view.findViewById(id);
            int[] at = new int[2];
            text.getLocationInWindow(at);
            // Right edges are compared in window coordinates, so each text ends no further right
            // than the banner.
            assertTrue(text.getWidth() > 0 && at[0] + text.getWidth() <= banner[0] + view.getWidth());
        }
    }
}

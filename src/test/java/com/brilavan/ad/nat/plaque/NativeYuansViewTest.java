/*
 * Covers NativeYuansView, whose layout depends on both the ad type and the platform string in the
 * config, on a 320x470 screen. Plaques fill the height and close from close_view; banners have no
 * dialog and wrap their content; other types are placed like msg ads from x, y and width,
 * shrinking below y and failing with -19 past the screen. The platforms kuaishou, headline and GDT
 * each reshape the dialog or swap the close control. Which callbacks are recorded also differs by
 * type, as the events assertions show.
 */
package com.brilavan.ad.nat.plaque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.res.ResourceId;

import org.junit.Test;

/** The screen is 320x470 px. */
public class NativeYuansViewTest extends ViewTestBase {
    /**
     * Width and height are both set to the given size, and x is fixed at 10, so tests vary only y
     * and size.
     */
    private static AdConfig yuans(String id, String type, String platform, String y, String size) {
        return config("id", id, "type", type, "platform", platform, "x", "10", "y", y, "width", size, "height", size);
    }

    /**
     * Shows without idling, so every assertion sees the state left directly after showAd.
     */
    private NativeYuansView show(AdConfig c, String media) throws Exception {
        NativeYuansView view = new NativeYuansView(activity, ad(c, media));
        view.showAd(c, listener);
        return view;
    }

    @Test
    public void showsAPlaqueThatClosesOnItsCloseControl() throws Exception {
        AdConfig c = yuans("71", "plaque", "headline", "0", "0");
        NativeYuansView view = show(c, "bitmap");
        assertEquals("[plaque]", added.toString());
        assertTrue(onScreen(NativeYuansView.class).contains(view));
        // A plaque records only markShowing on show; onOpenSuccess and setClosed are expected only
        // after the close tap.
        assertEquals("[markShowing]", events(71).toString());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
        View close = view.findViewById(ResourceId.close_view);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(onScreen(NativeYuansView.class).isEmpty());
        assertEquals("[markShowing, onOpenSuccess, setClosed]", events(71).toString());
    }

    @Test
    public void bannerSitsCentredAndOtherTypesAreMsgPlacedFromXyAndWidth() throws Exception {
        NativeYuansView banner = show(yuans("72", "banner", "", "0", "0"), "bitmap");
        // A banner has no dialog layout at all.
        assertEquals(null, banner.findViewById(ResourceId.dialog_layout));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, banner.getLayoutParams().height);
        assertEquals("[onOpenSuccess]", events(72).toString());

        AdConfig c = yuans("73", "custom", "", "20", "200");
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) show(c, "bitmap").getLayoutParams();
        // The custom type is laid out like a msg ad: margins from x and y, width from the config.
        assertEquals("10,20 200", lp.leftMargin + "," + lp.topMargin + " " + lp.width);
        assertEquals("[markShowing, onOpenSuccess]", events(73).toString());

        AdConfig low = yuans("74", "msg", "", "300", "300");
        show(low, "bitmap");
        // Same shrink as for msg ads: 470-300 = 170 px remain below y, and x becomes (320-170)/2 =
        // 75.
        assertEquals("75,300 170", low.getValue("x") + "," + low.getValue("y") + " " + low.getValue("width"));
        AdConfig off = yuans("81", "msg", "", "500", "100");
        show(off, "bitmap");
        // y 500 is past the 470 px screen, so -19 is reported.
        assertTrue(failed(81, "-19"));
        // The custom ad counts as msg, while the off-screen ad is never added.
        assertEquals("[banner, msg, msg]", added.toString());
    }

    @Test
    public void kuaishouHeadlineAndGdtReshapeTheDialog() throws Exception {
        View square = show(yuans("75", "plaque", "kuaishou", "0", "0"), "bitmap").findViewById(ResourceId.dialog_layout);
        // A kuaishou plaque gets a square dialog as wide as the 320 px screen, and its second
        // close control is hidden.
        assertEquals("320x320", square.getLayoutParams().width + "x" + square.getLayoutParams().height);
        assertEquals(View.GONE, square.findViewById(ResourceId.close_view2).getVisibility());

        NativeYuansView kuaishou = show(yuans("76", "msg", "kuaishou", "0", "200"), "bitmap");
        // A kuaishou msg 200 wide is expected to be 180 tall.
        assertEquals(180, kuaishou.getLayoutParams().height);

        NativeYuansView gdt = show(yuans("77", "plaque", "GDT", "0", "0"), "bitmap");
        assertEquals(View.VISIBLE, gdt.findViewById(ResourceId.img_line).getVisibility());
        // GDT shows the divider line and gives the dialog 10 px of top padding.
        assertEquals(10, gdt.findViewById(ResourceId.dialog_layout).getPaddingTop());

        AdConfig c = yuans("78", "msg", "headline", "0", "200");
        NativeYuansView headline = show(c, "bitmap");
        // For headline msg ads the close control is hidden and close_view2 takes over closing.
        assertEquals(View.GONE, headline.findViewById(ResourceId.close_view).getVisibility());
        headline.findViewById(ResourceId.close_view2).performClick();
        assertEquals(null, headline.getParent());
        assertEquals(AdConfig.Status.CLOSED, c.getStatus());
    }

    @Test
    public void mediaComesFromTheViewTheBitmapOrTheUrl() throws Exception {
        AdConfig c = yuans("79", "plaque", "", "0", "0");
        NativeAd withView = ad(c, "media");
        NativeYuansView view = new NativeYuansView(activity, withView);
        view.showAd(c, listener);
        assertTrue(view.findViewById(ResourceId.fl_mediaViewContainer) == withView.getMediaView().getParent());
        assertTrue(onScreen(NativeYuansView.class).contains(view));

        NativeAd fromUrl = ad(c, "url");
        NativeYuansView later = new NativeYuansView(activity, fromUrl);
        later.showAd(c, listener);
        assertFalse(onScreen(NativeYuansView.class).contains(later));
        await(() -> later.getParent() != null);
        assertTrue(onScreen(NativeYuansView.class).contains(later));
        assertEquals(300, fromUrl.getImageBitmap().getWidth());

        AdConfig missing = yuans("80", "plaque", "", "0", "0");
        // A missing image fails with -13 through the same show helper.
        assertFails(missing, "-13", show(missing, "missing"));
    }
}

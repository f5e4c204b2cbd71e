/*
 * Checks NativePlaqueView across its subStyles, in portrait and in landscape, and checks the
 * RatioFrameLayout that holds its media. Every style from 0 to 22 must show with either a media
 * view or a bitmap; styles outside 1–15 and 19–21 are rewritten to 3 in the config. In landscape
 * the dialog follows the media width, but it is never narrower than nine tenths of the root
 * child's height. Media may come from a view, a bitmap or a URL, failing with -13 when the image
 * is missing and -12 when there is none.
 */
package com.brilavan.ad.nat.plaque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.res.ResourceId;
import com.brilavan.ad.widget.RatioFrameLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

public class NativePlaqueViewTest extends ViewTestBase {
    /**
     * Every view is given 100 ms after showAd so that posted layout work has run before the
     * checks.
     */
    private NativePlaqueView show(AdConfig c, NativeAd ad) {
        NativePlaqueView view = new NativePlaqueView(activity, ad);
        view.showAd(c, listener);
        idleFor(100);
        return view;
    }

    @Test
    public void showsRevealsCloseAfterXdelayAndClosesOnIt() throws Exception {
        AdConfig c = config("id", "11", "type", "plaque", "subStyle", "3", "xdelay", "60000");
        NativePlaqueView view = show(c, ad(c, "bitmap"));
        assertEquals("[plaque]", added.toString());
        assertTrue(onScreen(NativePlaqueView.class).contains(view));
        // Only onShow is expected here, unlike the msg view, which also reports onOpenSuccess.
        assertEquals("[onShow]", events(11).toString());
        View close = view.findViewById(ResourceId.close_view);
        assertEquals(View.INVISIBLE, close.getVisibility());
        idleFor(60000);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(onScreen(NativePlaqueView.class).isEmpty());
        assertEquals(AdConfig.Status.CLOSED, c.getStatus());
    }

    @Test
    public void everyStyleShowsWithMediaOrBitmapAndUnknownOnesBecome3() throws Exception {
        for (int style = 0; style <= 22; style++) {
            for (String media : new String[]{"media", "bitmap"}) {
                AdConfig c = config("id", "12", "type", "plaque", "subStyle", "" + style);
                NativePlaqueView view = show(c, ad(c, media));
                assertEquals(style + media, "[onShow]", events(12).toString());
                // Styles 1–15 and 19–21 keep their number; every other value, 0 included, is
                // expected to be stored as "3".
                boolean known = style >= 1 && style <= 15 || style >= 19 && style <= 21;
                assertEquals(known ? "" + style : "3", c.getValue("subStyle"));
                TextView desc = view.findViewById(ResourceId.desc_text);
                // Known styles other than 3 and 6 show "D" in the description; unknown styles,
                // which become 3, and style 6 show "T  D".
                assertEquals(style + media, known && style != 3 && style != 6 ? "D" : "T  D", desc.getText().toString());
                int close = view.findViewById(ResourceId.close_view).getLayoutParams().width;
                // Close width 11, 15 or 20 for styles 19, 20 and 21, and 25 for every other style.
                assertEquals(style == 19 ? 11 : style == 20 ? 15 : style == 21 ? 20 : 25, close);
                view.closeAd();
                // Clears captured log output so that each of the 46 passes starts empty.
                ShadowLog.clear();
            }
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeDialogFollowsTheMediaWidthButIsAtLeastNineTenthsOfItsHeight() throws Exception {
        AdConfig c = config("id", "13", "type", "plaque", "subStyle", "3");
        NativePlaqueView wide = show(c, ad(c, "bitmap"));
        View dialog = wide.findViewById(ResourceId.dialog_layout);
        View media = wide.findViewById(ResourceId.fl_mediaViewContainer);
        // The root child fills the height, which the width rules below are measured against.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, wide.getChildAt(0).getLayoutParams().height);
        // The media keeps a 3:2 shape in landscape: width equals height*3/2.
        assertEquals(media.getHeight() * 3 / 2, media.getWidth());
        // With a wide image the dialog is exactly the media width plus the dialog's own horizontal
        // padding.
        assertEquals(dialog.getPaddingLeft() + media.getWidth() + dialog.getPaddingRight(), dialog.getWidth());
        wide.closeAd();

        NativeAd tall = ad(c, "none");
        // A 100x300 bitmap is tall, so following its width would make the dialog too narrow and
        // the nine-tenths floor takes over.
        tall.setImageBitmap(bitmap(100, 300));
        NativePlaqueView narrow = show(c, tall);
        assertEquals(narrow.getChildAt(0).getHeight() * 9 / 10, narrow.findViewById(ResourceId.dialog_layout).getWidth());
    }

    @Test
    public void mediaComesFromTheViewTheBitmapOrTheUrlAndFailsWithoutOne() throws Exception {
        AdConfig c = config("id", "14", "type", "plaque", "subStyle", "1");
        NativeAd withView = ad(c, "media");
        NativePlaqueView view = show(c, withView);
        RatioFrameLayout container = view.findViewById(ResourceId.fl_mediaViewContainer);
        assertEquals(container, withView.getMediaView().getParent());
        // Style 1 gives the media container a 1.6 width-to-height ratio.
        assertEquals(1.6f, container.getRatio(), 0f);
        view.closeAd();
        NativePlaqueView shut = new NativePlaqueView(activity, ad(c, "bitmap"));
        shut.showAd(c, listener);
        // Closed right after showAd, without idling, before the button is checked.
        shut.closeAd();
        assertStill(shut.findViewById(ResourceId.dialog_btn));

        NativeAd fromUrl = ad(c, "url");
        NativePlaqueView later = new NativePlaqueView(activity, fromUrl);
        later.showAd(c, listener);
        assertFalse(onScreen(NativePlaqueView.class).contains(later));
        await(() -> later.getParent() != null);
        assertTrue(onScreen(NativePlaqueView.class).contains(later));
        assertEquals(300, fromUrl.getImageBitmap().getWidth());
        assertTrue(later.findViewById(ResourceId.img_big) != null);

        AdConfig missing = config("id", "15", "type", "plaque", "subStyle", "1");
        assertFails(missing, "-13", show(missing, ad(missing, "missing")));

        AdConfig none = config("id", "16", "type", "plaque", "subStyle", "1");
        // With neither image nor view, the plaque is never attached and reports -12.
        assertEquals(null, show(none, ad(none, "none")).getParent());
        assertTrue(failed(16, "-12"));
    }

    @Test
    public void ratioFrameLayoutSetsHeightFromWidthInPortraitAndWidthFromHeightInLandscape() {
        RatioFrameLayout layout = new RatioFrameLayout(activity);
        int exactly400 = MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY);
        int atMost300 = MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST);
        layout.measure(exactly400, atMost300);
        // With no ratio set, the measured height is 0.
        assertEquals(0, layout.getMeasuredHeight());
        layout.setRatio(2f);
        layout.measure(exactly400, atMost300);
        // In portrait the width is fixed at 400 and the height is derived from it: 400 / 2 = 200.
        assertEquals("400x200", layout.getMeasuredWidth() + "x" + layout.getMeasuredHeight());
        layout.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        layout.measure(exactly400, atMost300);
        // In landscape the height is taken from the AT_MOST 300 and the width is derived from it:
        // 300 * 2 = 600.
        assertEquals("600x300", layout.getMeasuredWidth() + "x" + layout.getMeasuredHeight());
    }
}

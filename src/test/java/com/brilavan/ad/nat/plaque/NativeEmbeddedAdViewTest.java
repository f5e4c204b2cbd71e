/*
 * Drives NativeEmbeddedAdView through showAd with a JSON string holding one showRect and a list of
 * clickRect entries, then reads back the margins and sizes of its parts. The view's own box is
 * expected to bound every rectangle, with the dialog, button and media container placed as offsets
 * inside that box. Malformed rectangle input must fail with -19 and attach nothing. Media may come
 * from a media view or a bitmap, or from a URL, in which case the view is attached only after the
 * load finishes.
 */
package com.brilavan.ad.nat.plaque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.res.ResourceId;

import org.junit.Test;

public class NativeEmbeddedAdViewTest extends ViewTestBase {
    /**
     * Two click rectangles, so the first sizes the dialog and the second sizes the button, and
     * neither matches the show rectangle, so every offset is distinct.
     */
    private static final String RECTS = "{\"showRect\":{\"x\":0,\"y\":100,\"w\":200,\"h\":80},"
            + "\"clickRect\":[{\"x\":10,\"y\":20,\"w\":100,\"h\":50},{\"x\":5,\"y\":10,\"w\":240,\"h\":20}]}";

    /**
     * Formats a child's FrameLayout margins and size as "left,top WxH"; the cast assumes the view
     * sits in a FrameLayout.
     */
    private static String rect(View view) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        return lp.leftMargin + "," + lp.topMargin + " " + lp.width + "x" + lp.height;
    }

    /**
     * Joins the box, dialog, button and media container in that order, so one string compares the
     * whole layout.
     */
    private static String rects(NativeEmbeddedAdView view) {
        return rect(view) + " | " + rect(view.findViewById(ResourceId.dialog_layout)) + " | "
                + rect(view.findViewById(ResourceId.dialog_btn)) + " | " + rect(view.findViewById(ResourceId.fl_mediaViewContainer));
    }

    @Test
    public void showsTheMediaInsideTheClickAndShowRectangles() throws Exception {
        AdConfig c = config("id", "101", "type", "msg");
        NativeEmbeddedAdView view = new NativeEmbeddedAdView(activity, ad(c, "bitmap"));
        view.showAd(RECTS, listener);
        assertEquals("[msg]", added.toString());
        assertTrue(onScreen(NativeEmbeddedAdView.class).contains(view));
        assertEquals("[markShowing, onShow]", events(101).toString());
        assertTrue(view.findViewById(ResourceId.img_big) != null);
    }

    @Test
    public void boxBoundsEveryRectangleAndPartsSitAtTheirOffsetsInIt() throws Exception {
        AdConfig c = config("id", "102", "type", "msg");
        NativeEmbeddedAdView two = new NativeEmbeddedAdView(activity, ad(c, "bitmap"));
        two.showAd(RECTS, listener);
        // Union of (0,100,200,80), (10,20,100,50) and (5,10,240,20) spans x 0 to 245 and y 10 to
        // 180, giving 0,10 245x170; each part is then shifted by (0,10): dialog 10,10, button 5,0
        // and media 0,90.
        assertEquals("0,10 245x170 | 10,10 100x50 | 5,0 240x20 | 0,90 200x80", rects(two));

        // The second tail appends a bare 5 after the only click rectangle; it must be ignored
        // rather than fail, unlike the case where a non-object comes first.
        for (String tail : new String[]{"]}", ",5]}"}) {
            NativeEmbeddedAdView one = new NativeEmbeddedAdView(activity, ad(c, "bitmap"));
            one.showAd("{\"showRect\":{\"x\":40,\"y\":30,\"w\":100,\"h\":60},\"clickRect\":[{\"x\":50,\"y\":80,\"w\":120,\"h\":30}" + tail, listener);
            // Box from (40,30,100,60) and (50,80,120,30) spans 40..170 by 30..110, so 130x80; with
            // one click rectangle the dialog and button share 10,50 120x30, and the media sits at
            // 0,0.
            assertEquals("40,30 130x80 | 10,50 120x30 | 10,50 120x30 | 0,0 100x60", rects(one));
        }
    }

    @Test
    public void missingOrBadRectanglesFailWith19AndShowNothing() throws Exception {
        // In order: not JSON, no showRect, empty clickRect, no clickRect, a showRect that is not
        // an object, and a first click entry that is not an object.
        String[] bad = {"not json", "{\"clickRect\":[{\"x\":1}]}", "{\"showRect\":{\"x\":1},\"clickRect\":[]}",
                "{\"showRect\":{\"x\":1}}", "{\"showRect\":7,\"clickRect\":[{\"x\":1}]}",
                "{\"showRect\":{\"x\":1},\"clickRect\":[5]}"};
        for (int i = 0; i < bad.length; i++) {
            // Each case gets its own id from 110 upward, so a failure reported under one id cannot
            // be credited to another case.
            AdConfig c = config("id", "" + (110 + i), "type", "msg");
            new NativeEmbeddedAdView(activity, ad(c, "bitmap")).showAd(bad[i], listener);
            assertTrue(bad[i], failed(110 + i, "-19"));
        }
        // No failing case may reach the screen, so nothing at all is recorded as added.
        assertEquals("[]", added.toString());
    }

    @Test
    public void mediaComesFromTheViewTheBitmapOrTheUrl() throws Exception {
        AdConfig c = config("id", "103", "type", "msg");
        NativeAd withView = ad(c, "media");
        NativeEmbeddedAdView view = new NativeEmbeddedAdView(activity, withView);
        view.showAd(RECTS, listener);
        // Identity check: the ad's own media view must be moved into the media container, not
        // copied.
        assertTrue(view.findViewById(ResourceId.fl_mediaViewContainer) == withView.getMediaView().getParent());
        assertTrue(onScreen(NativeEmbeddedAdView.class).contains(view));

        NativeEmbeddedAdView later = new NativeEmbeddedAdView(activity, ad(c, "url"));
        later.showAd(RECTS, listener);
        // With a URL the view stays detached right after showAd and is attached only once the
        // image has loaded.
        assertEquals(null, later.getParent());
        await(() -> later.getParent() != null);
        assertTrue(later.findViewById(ResourceId.img_big) != null);
        // One entry each for the media-view ad and the URL ad.
        assertEquals("[msg, msg]", added.toString());
    }
}

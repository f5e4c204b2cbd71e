/*
 * Drives a PlaqueView through a test activity and checks what the screen, the listener events and
 * the ad config show. The first test shows a bitmap ad and expects a single onShow event. It also
 * expects the close view to stay INVISIBLE until the xdelay has passed, and a click on it to
 * remove the view and leave the config CLOSED. The second test checks how the constructor rewrites
 * subStyle and the button text. The third covers each media source, including the error codes for
 * a 404 image (-13) and for no media at all (-12).
 */
package com.brilavan.ad.nat.plaque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.res.ResourceId;

import org.junit.Test;

public class PlaqueViewTest extends ViewTestBase {
    @Test
    public void showsRevealsCloseAfterXdelayAndClosesOnIt() throws Exception {
        // The close view must stay INVISIBLE until the clock has moved on by this xdelay of 60000.
        AdConfig c = config("id", "21", "type", "plaque", "subStyle", "17", "xdelay", "60000");
        PlaqueView view = new PlaqueView(activity, ad(c, "bitmap"));
        view.showAd(c, listener);
        idle();
        assertEquals("[plaque]", added.toString());
        assertTrue(onScreen(PlaqueView.class).contains(view));
        assertEquals("[onShow]", events(21).toString());
        View close = view.findViewById(ResourceId.close_view);
        assertEquals(View.INVISIBLE, close.getVisibility());
        idleFor(60000);
        assertEquals(View.VISIBLE, close.getVisibility());
        // No idle() follows the click, so the removal and the CLOSED status must both happen
        // within the click itself.
        close.performClick();
        assertTrue(onScreen(PlaqueView.class).isEmpty());
        assertEquals(AdConfig.Status.CLOSED, c.getStatus());
    }

    @Test
    public void unknownStylesBecome16WhichSplitsAFourCharacterButtonOverTwoLines() throws Exception {
        // Each row holds the subStyle given, the subStyle the config must hold once the view is
        // built, and the button text: 5 and the empty string both fall back to 16, and only 17
        // keeps the four characters on one line.
        String[][] cases = {{"16", "16", "点击\n查看"}, {"17", "17", "点击查看"}, {"5", "16", "点击\n查看"}, {"", "16", "点击\n查看"}};
        for (String[] style : cases) {
            AdConfig c = config("id", "22", "type", "plaque", "subStyle", style[0]);
            PlaqueView view = new PlaqueView(activity, ad(c, "bitmap"));
            // The constructor alone, with no showAd call, is expected to rewrite the config's
            // subStyle.
            assertEquals(style[1], c.getValue("subStyle"));
            assertEquals(style[2], ((TextView) view.findViewById(ResourceId.dialog_btn)).getText().toString());
        }
    }

    @Test
    public void mediaComesFromTheViewTheBitmapOrTheUrlAndFailsWithoutOne() throws Exception {
        AdConfig c = config("id", "23", "type", "plaque", "subStyle", "16");
        NativeAd withView = ad(c, "media");
        PlaqueView view = new PlaqueView(activity, withView);
        view.showAd(c, listener);
        // An identity check: the ad's own media view must sit directly in the media container,
        // with nothing wrapped between them.
        assertTrue(view.findViewById(ResourceId.fl_mediaViewContainer) == withView.getMediaView().getParent());
        assertTrue(onScreen(PlaqueView.class).contains(view));
        view.closeAd();
        // After closeAd the button's pulse or swing must have stopped; assertStill samples it over
        // 300 ms of frames.
        assertStill(view.findViewById(ResourceId.btn_layout));

        NativeAd fromUrl = ad(c, "url");
        PlaqueView later = new PlaqueView(activity, fromUrl);
        later.showAd(c, listener);
        // A URL image is loaded before the view is added, so right after showAd the view is not
        // yet on screen.
        assertFalse(onScreen(PlaqueView.class).contains(later));
        await(() -> later.getParent() != null);
        assertTrue(onScreen(PlaqueView.class).contains(later));
        // The 300x200 image served at /img.png must end up set on the ad as its bitmap, though the
        // test never set one.
        assertEquals(300, fromUrl.getImageBitmap().getWidth());

        AdConfig missing = config("id", "24", "type", "plaque", "subStyle", "16");
        PlaqueView never = new PlaqueView(activity, ad(missing, "missing"));
        never.showAd(missing, listener);
        // The 404 must be reported as -13, and the view must not be left attached.
        assertFails(missing, "-13", never);

        AdConfig none = config("id", "25", "type", "plaque", "subStyle", "16");
        new PlaqueView(activity, ad(none, "none")).showAd(none, listener);
        assertTrue(failed(25, "-12"));
        // Only the view-media and URL cases were added; the 404 and no-media plaques never reach
        // the screen.
        assertEquals("[plaque, plaque]", added.toString());
    }
}

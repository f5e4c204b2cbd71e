/*
 * Exercises NativeMsgView on a 320x470 screen: placement from the config's x, y and width, a close
 * control hidden until xdelay ms pass, and a border drawn over the dialog. Each subStyle sets its
 * own height, button width and icon size, and styles without their own layout behave like style 0.
 * When the box would run past the bottom edge it shrinks to the space left below y and is centred
 * horizontally; a y beyond the screen fails with -19. Media may come from a media view, a bitmap
 * or a URL; a missing image fails with -13 and no media fails with -12.
 */
package com.brilavan.ad.nat.plaque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.res.ResourceId;

import org.junit.Test;

/** The screen is 320x470 px. */
public class NativeMsgViewTest extends ViewTestBase {
    /**
     * Builds a msg config with the given subStyle and geometry; height is left out so that showAd
     * must work it out and write it back.
     */
    private static AdConfig msg(String id, String style, String x, String y, String width) {
        return config("id", id, "type", "msg", "subStyle", style, "x", x, "y", y, "width", width);
    }

    private static String geometry(AdConfig c) {
        // Reads the geometry from the config rather than from layout params, since showAd writes
        // its computed values back there.
        return c.getValue("x") + "," + c.getValue("y") + " " + c.getValue("width") + "x" + c.getValue("height");
    }

    @Test
    public void showsAtXyWidthRevealsCloseAfterXdelayAndClosesOnIt() throws Exception {
        AdConfig c = msg("31", "0", "10", "20", "300");
        c.setValue("xdelay", "60000");
        NativeMsgView view = new NativeMsgView(activity, ad(c, "bitmap"));
        view.showAd(c, listener);
        idle();
        assertEquals("[msg]", added.toString());
        assertTrue(onScreen(NativeMsgView.class).contains(view));
        // After idle both callbacks have fired, in this order.
        assertEquals("[onShow, onOpenSuccess]", events(31).toString());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals("10,20 300x300", lp.leftMargin + "," + lp.topMargin + " " + lp.width + "x" + lp.height);
        View close = view.findViewById(ResourceId.close_view);
        assertEquals(View.INVISIBLE, close.getVisibility());
        // the border is drawn over the dialog, but its band leaves the title's top-left clear
        View border = view.findViewById(ResourceId.gif_image);
        Bitmap drawn = Bitmap.createBitmap(border.getWidth(), border.getHeight(), Bitmap.Config.ARGB_8888);
        border.draw(new Canvas(drawn));
        int[] from = new int[2];
        int[] title = new int[2];
        border.getLocationInWindow(from);
        view.findViewById(ResourceId.title_text).getLocationInWindow(title);
        // The border's top-left corner is fully opaque while the title's top-left point, mapped
        // into the border's coordinates, is fully transparent.
        assertEquals(255, Color.alpha(drawn.getPixel(0, 0)));
        assertEquals(0, Color.alpha(drawn.getPixel(title[0] - from[0], title[1] - from[1])));
        // Advancing the clock by the full xdelay of 60000 ms is what makes the close control
        // visible.
        idleFor(60000);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(onScreen(NativeMsgView.class).isEmpty());
        assertEquals(AdConfig.Status.CLOSED, c.getStatus());
    }

    @Test
    public void eachStyleSizesItselfAndUnknownStylesAreStyle0() throws Exception {
        // Style 1 fills the 320x470 screen, style 3 takes 3/4 of the 300 width as its height
        // (225), and the rest are square.
        String[] geometry = {"10,20 300x300", "0,0 320x470", "10,20 300x300", "10,20 300x225",
                "10,20 300x300", "10,20 300x300", "10,20 300x300", "10,20 300x300"};
        // -2 is WRAP_CONTENT; style 7 repeats style 0's 150 because it is not a style of its own.
        int[] button = {150, -2, -2, 150, 128, -2, 128, 150};
        for (int style = 0; style <= 7; style++) {
            AdConfig c = msg("32", "" + style, "10", "20", "300");
            NativeMsgView view = new NativeMsgView(activity, ad(c, "bitmap"));
            view.showAd(c, listener);
            assertEquals("style " + style, geometry[style], geometry(c));
            assertEquals("style " + style, button[style], view.findViewById(ResourceId.dialog_btn).getLayoutParams().width);
            int icon = view.findViewById(ResourceId.img_icon).getLayoutParams().width;
            // For styles 0 and 7 the icon scales with the width: 300*54/720 truncates 22.5 to 22;
            // all other styles use 36.
            assertEquals("style " + style, style == 0 || style == 7 ? 300 * 54 / 720 : 36, icon);
        }
        // All eight styles were added, one per loop pass.
        assertEquals(8, added.size());
    }

    @Test
    public void shrinksToFitBelowYAndFailsWith19WhenYIsOffScreen() throws Exception {
        AdConfig c = msg("33", "2", "0", "300", "300");
        new NativeMsgView(activity, ad(c, "bitmap")).showAd(c, listener);
        // Below y 300 only 470-300 = 170 px remain, so the 300 width shrinks to 170 and x becomes
        // (320-170)/2 = 75.
        assertEquals("75,300 170x170", geometry(c));

        AdConfig off = msg("34", "2", "0", "471", "100");
        NativeMsgView view = new NativeMsgView(activity, ad(off, "bitmap"));
        view.showAd(off, listener);
        // y 471 lies past the 470 px screen, so the view fails with -19 and is never attached.
        assertTrue(failed(34, "-19"));
        assertEquals(null, view.getParent());
        // Only the shrunk view from id 33 was added.
        assertEquals("[msg]", added.toString());
    }

    @Test
    public void mediaComesFromTheViewTheBitmapOrTheUrlAndFailsWithoutOne() throws Exception {
        AdConfig c = msg("35", "2", "0", "0", "200");
        NativeAd withView = ad(c, "media");
        NativeMsgView view = new NativeMsgView(activity, withView);
        view.showAd(c, listener);
        assertTrue(view.findViewById(ResourceId.fl_mediaViewContainer) == withView.getMediaView().getParent());
        assertTrue(onScreen(NativeMsgView.class).contains(view));
        // Closed so that the next view with the same config starts without this one on screen.
        view.closeAd();

        NativeAd fromUrl = ad(c, "url");
        NativeMsgView later = new NativeMsgView(activity, fromUrl);
        later.showAd(c, listener);
        // The URL ad is not on screen straight after showAd; it appears only once the image has
        // loaded.
        assertFalse(onScreen(NativeMsgView.class).contains(later));
        await(() -> later.getParent() != null);
        assertTrue(onScreen(NativeMsgView.class).contains(later));
        assertEquals(300, fromUrl.getImageBitmap().getWidth());

        AdConfig missing = msg("36", "2", "0", "0", "200");
        NativeMsgView never = new NativeMsgView(activity, ad(missing, "missing"));
        never.showAd(missing, listener);
        assertFails(missing, "-13", never);

        AdConfig none = msg("37", "2", "0", "0", "200");
        new NativeMsgView(activity, ad(none, "none")).showAd(none, listener);
        assertTrue(failed(37, "-12"));
        // Only the media-view and URL ads were added; the -13 and -12 cases added nothing.
        assertEquals("[msg, msg]", added.toString());
    }
}

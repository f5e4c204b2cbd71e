/*
 * Covers NativeIconView, which places itself at the config's x, y, width and height and builds its
 * image in the constructor, before showAd is called. The image is taken from the ad's bitmap, its
 * image URL, or its icon URL in that order of checks. With none of them the view fails with -12
 * and leaves its dialog empty. The close control is the fourth child of the dialog and removes the
 * view while marking the config CLOSED.
 */
package com.brilavan.ad.nat.plaque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.res.ResourceId;

import org.junit.Test;

public class NativeIconViewTest extends ViewTestBase {
    /**
     * Icon config fixed at x 10, y 20, 60x80, so the margins can be compared against one literal.
     */
    private static AdConfig icon(String id) {
        return config("id", id, "type", "icon", "x", "10", "y", "20", "width", "60", "height", "80");
    }

    @Test
    public void showsAtXyWithBorderAndClosesOnItsCloseControl() throws Exception {
        AdConfig c = icon("91");
        NativeIconView view = new NativeIconView(activity, ad(c, "bitmap"));
        view.showAd(c, listener);
        assertEquals("[icon]", added.toString());
        assertTrue(onScreen(NativeIconView.class).contains(view));
        assertEquals("[markShowing, onShow]", events(91).toString());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals("10,20 60x80", lp.leftMargin + "," + lp.topMargin + " " + lp.width + "x" + lp.height);
        ViewGroup root = view.findViewById(ResourceId.dialog_layout);
        // Four children are expected and the close control is taken to be the last one, at index
        // 3.
        assertEquals(4, root.getChildCount());
        root.getChildAt(3).performClick();
        assertTrue(onScreen(NativeIconView.class).isEmpty());
        assertEquals(AdConfig.Status.CLOSED, c.getStatus());
    }

    @Test
    public void imageComesFromTheBitmapTheImageUrlOrTheIconUrlAndFailsWithNeither() throws Exception {
        NativeAd fromList = ad(icon("92"), "url");
        NativeIconView listed = new NativeIconView(activity, fromList);
        // The image loads even though showAd is never called on this view, so loading starts from
        // the constructor.
        ImageView image = listed.findViewById(ResourceId.fl_mediaViewContainer);
        await(() -> image.getDrawable() != null);
        // The loaded image is also stored back on the ad, so getImageBitmap is set once the
        // drawable appears.
        assertEquals(300, fromList.getImageBitmap().getWidth());

        NativeAd fromIcon = ad(icon("93"), "none");
        // No bitmap or image URL here, so only the icon URL is left to load from.
        fromIcon.setIconUrl(url("/img.png"));
        NativeIconView iconOnly = new NativeIconView(activity, fromIcon);
        ImageView iconImage = iconOnly.findViewById(ResourceId.fl_mediaViewContainer);
        await(() -> iconImage.getDrawable() != null);
        assertEquals(200, fromIcon.getImageBitmap().getHeight());

        AdConfig none = icon("94");
        NativeIconView empty = new NativeIconView(activity, ad(none, "none"));
        // Failure -12 is reported from the constructor alone, and the dialog is left with no
        // children.
        assertTrue(failed(94, "-12"));
        assertEquals(0, ((ViewGroup) empty.findViewById(ResourceId.dialog_layout)).getChildCount());
    }
}

/*
 * Tests the common ad framework directly, without any SDK. It covers AdConfig parameter reads and
 * status changes, AdContext containers per type and per activity, and closing ads by position name
 * or by banner type. Each test starts from the fresh singletons and cleared log that AdTestBase
 * sets up, so ids and containers do not carry over between tests.
 */
package com.brilavan.ad.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.brilavan.ad.AdTestBase;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.widget.BaseAdView;
import com.brilavan.core.app.ActivityHolder;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdFrameworkTest extends AdTestBase {
    @Test
    public void paramsDefaultToEmptyAndZero() {
        AdConfig config = config("id", "7", "width", "120", "x", "abc");
        // A missing key reads as an empty string, and getInt gives 0 for a missing key or a
        // non-numeric value such as "abc".
        assertEquals("", config.getValue("missing"));
        assertEquals(120, config.getInt("width"));
        assertEquals(0, config.getInt("x"));
        assertEquals(0, config.getInt("missing"));
        config.setValue("x", "15");
        assertEquals(15, config.getInt("x"));
        // Building the config registers it in AdContext under its id, here 7.
        assertSame(config, AdContext.getInstance().getAdParam(7));
    }

    @Test
    public void statusMovesAndClosesOnce() {
        AdConfig config = config("id", "8");
        List<String> destroyed = new ArrayList<>();
        config.setDestroyListener(() -> destroyed.add("destroyed"));
        config.setLoadSuccess();
        assertEquals(AdConfig.Status.LOADED, config.getStatus());
        config.markShowing();
        assertEquals(AdConfig.Status.OPENING, config.getStatus());
        config.onOpenSuccess();
        assertEquals(AdConfig.Status.OPENED, config.getStatus());
        config.setClosed();
        // The second close changes neither the status nor the destroy-listener calls, as the
        // one-entry list shows.
        config.setClosed();
        assertEquals(AdConfig.Status.CLOSED, config.getStatus());
        assertEquals(Arrays.asList("destroyed"), destroyed);
        // Closing is not final: a later error or open failure still moves the status.
        config.reportError("-13", "failed");
        assertEquals(AdConfig.Status.LOAD_FAIL, config.getStatus());
        config.onOpenFail("-18", "none", "", "");
        assertEquals(AdConfig.Status.OPEN_FAIL, config.getStatus());
        // Each call logs its name as the first word; the repeated setClosed logs nothing, so it
        // appears only once.
        assertEquals(Arrays.asList("setLoadSuccess", "markShowing", "onOpenSuccess", "setClosed", "reportError", "onOpenFail"), events(8));
    }

    @Test
    public void containersAreMadeOncePerTypeAndActivity() {
        FrameLayout banner = AdContext.getInstance().getContainer("banner");
        assertSame(banner, AdContext.getInstance().getContainer("banner"));
        assertNotSame(banner, AdContext.getInstance().getContainer("msg"));
        View view = new View(activity);
        AdContext.getInstance().addAdView(view, "banner");
        // addAdView puts the view into the container for its type, and that container sits in the
        // activity's content frame.
        assertSame(banner, view.getParent());
        assertSame(activity.findViewById(android.R.id.content), banner.getParent());

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityHolder.getInstance().setActivity(next);
        // After the held activity changes, the container is rebuilt on the new activity.
        assertSame(next, AdContext.getInstance().getContainer("banner").getContext());
    }

    @Test
    public void closeAdClosesOnlyThatPositionAndCloseBannerTheBanners() {
        BaseAdView home = shown("1", "home", "msg");
        BaseAdView other = shown("2", "level", "msg");
        AdContext.getInstance().closeAd("home");
        assertNull(home.getParent());
        assertEquals(AdConfig.Status.CLOSED, home.getAdParam().getStatus());
        // Closing by position name leaves the other msg ad attached.
        assertSame(AdContext.getInstance().getContainer("msg"), other.getParent());

        BaseAdView banner = shown("3", "bar", "banner");
        // closeBanner removes only banner-type views, so the msg ad stays.
        ADManager.getInstance().closeBanner();
        assertNull(banner.getParent());
        assertSame(AdContext.getInstance().getContainer("msg"), other.getParent());
    }

    private BaseAdView shown(String id, String positionName, String type) {
        // Wraps a NativeAd whose config carries the id and position name, then attaches it under
        // the given type.
        BaseAdView view = new BaseAdView(activity, new NativeAd(activity, config("id", id, "positionName", positionName)));
        AdContext.getInstance().addAdView(view, type);
        return view;
    }
}

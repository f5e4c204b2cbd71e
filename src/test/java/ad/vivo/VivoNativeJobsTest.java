/*
 * Robolectric tests of native ads through VivoAdManager. Every native type loads a
 * VivoNativeExpressView as its media view, which NativeYuansView or the host helper puts on
 * screen. The tests cover the load size written back into the config, the measured size saved to
 * the "plaque" preferences, close-button sizing, the natSplash countdown and timer, the
 * reportEvent order for initAd, plaqueVideo, and prepareAd. Helpers at the end find views by text,
 * content description or resource id, and filter reportEvent lines out of the AdConfig log.
 */
package ad.vivo;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdConfig.Status;
import com.brilavan.ad.nat.NativeContainer;
import com.brilavan.ad.nat.plaque.NativeYuansView;
import com.brilavan.ad.res.ResourceId;
import com.brilavan.core.common.utils.SpUtils;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Native express, native splash and plaque video (VivoNativeAgent), and prepareAd. */
public class VivoNativeJobsTest extends VivoTestBase {

    /**
     * Every native type follows the same path. A config with an explicit size loads an express
     * view, and a config with an empty code reports -20 when loaded. After each view is shown, a
     * tap on "AD" counts as a click and a tap on "×" closes it. After closing config i,
     * types.length - 1 - i views remain: after the first of four closes, three are left.
     */
    @Test
    public void nativeExpressShowsClicksAndClosesByPositionNameForEveryNativeType() {
        up();
        String[] types = {"msg", "natPlaque", "natBanner", "yuans"};
        List<AdConfig> configs = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            configs.add(config("id", "" + (i + 1), "type", types[i], "code", "n" + i, "positionName", "p" + i,
                    "width", "600", "height", "300", "x", "0", "y", "0"));
        }
        AdConfig broken = config("id", "9", "type", "msg", "code", "");
        load(configs.toArray(new AdConfig[0]));
        load(broken);
        assertLogged(9, "reportError", "code=-20");

        for (AdConfig config : configs) {
            assertTrue(config.getNativeData().getMediaView() instanceof VivoNativeExpressView);
            new NativeYuansView(activity, config.getNativeData()).showAd(config, listener);
        }
        idle();
        for (int i = 0; i < configs.size(); i++) {
            AdConfig config = configs.get(i);
            View media = config.getNativeData().getMediaView();
            tap(media, "AD");
            tap(media, "×");
            assertEquals(types.length - 1 - i, onScreen(NativeYuansView.class).size());
            assertEquals(Status.CLOSED, config.getStatus());
            // The expected history is the same for all four types, so the type does not change the
            // show, click and close flow.
            assertEquals(asList("setNativeDataLoadSuccess", "markShowing", "onOpenSuccess", "onShow", "onOpenSuccess",
                    "onClick", "setClosed"), events(i + 1));
        }
    }

    /**
     * When the config has no size, the strategyType chooses it: banner 576x200, plaque 576 wide
     * with height 0, splash the full 640x940, and an empty strategy 480x0. An explicit width and
     * height are kept. A width given alone is dropped, and the banner size 576x200 is used
     * instead.
     */
    @Test
    public void loadSizeComesFromTheStrategyTypeWhenTheConfigLacksOne() {
        up(); // xhdpi screen: 640x940 px
        String[][] cases = {{"banner", "576", "200"}, {"plaque", "576", "0"}, {"splash", "640", "940"}, {"", "480", "0"}};
        List<AdConfig> configs = new ArrayList<>();
        for (int i = 0; i < cases.length; i++) {
            configs.add(config("id", "" + (i + 1), "type", "msg", "code", "m" + i, "strategyType", cases[i][0]));
        }
        AdConfig given = config("id", "5", "type", "msg", "code", "g", "strategyType", "banner", "width", "300", "height", "150");
        AdConfig widthOnly = config("id", "6", "type", "msg", "code", "w", "strategyType", "banner", "width", "300");
        configs.add(given);
        configs.add(widthOnly);
        load(configs.toArray(new AdConfig[0]));

        for (int i = 0; i < cases.length; i++) {
            assertEquals(cases[i][0], cases[i][1] + "x" + cases[i][2],
                    configs.get(i).getValue("width") + "x" + configs.get(i).getValue("height"));
        }
        assertEquals("300x150", given.getValue("width") + "x" + given.getValue("height"));
        assertEquals("576x200", widthOnly.getValue("width") + "x" + widthOnly.getValue("height"));
        // The size also reaches the layout: the first block inside the express view gets 576 x 200
        // as its layout params.
        View block = adBlock(configs.get(0).getNativeData().getMediaView());
        assertEquals(576, block.getLayoutParams().width);
        assertEquals(200, block.getLayoutParams().height);
    }

    /**
     * bindViews and registerView give the banner's container and group the 200 px banner height. A
     * plaque hosted at 600x500 saves its measured 600x348 under "plaque" yuansWidth and
     * yuansHeight, and the next plaque load takes width 600 from there. A msg without a
     * strategyType saves and reuses its width in the same way, so the next msg loads at 500.
     */
    @Test
    public void boundViewsSizeTheBannerHostAndSaveTheMeasuredSizeForTheNextLoad() {
        up();
        AdConfig banner = config("id", "1", "type", "natBanner", "code", "b1", "strategyType", "banner");
        AdConfig plaque = config("id", "2", "type", "natPlaque", "code", "p1", "strategyType", "plaque");
        load(banner, plaque);
        FrameLayout container = new FrameLayout(activity);
        FrameLayout group = new FrameLayout(activity);
        banner.getNativeData().bindViews(new NativeContainer(container, 0, 0, 0, 0, 0, 0, emptyList()), emptyList(), null);
        banner.getNativeData().registerView(group, emptyList(), null);
        assertEquals(200, container.getLayoutParams().height);
        assertEquals(200, group.getLayoutParams().height);

        host(plaque, 600, 500); // content 576x324: height kept at 324 + (600 - 576)
        idle();
        assertEquals(600, SpUtils.getInt("plaque", "yuansWidth", 0));
        assertEquals(348, SpUtils.getInt("plaque", "yuansHeight", 0));
        AdConfig next = config("id", "3", "type", "natPlaque", "code", "p2", "strategyType", "plaque");
        load(next);
        assertEquals("600", next.getValue("width"));

        AdConfig msg = config("id", "4", "type", "msg", "code", "m1"); // no strategyType: kept as "yuans"
        load(msg);
        host(msg, 500, 400);
        idle();
        AdConfig nextMsg = config("id", "5", "type", "msg", "code", "m2");
        load(nextMsg);
        assertEquals("500", nextMsg.getValue("width"));
    }

    /**
     * The first native load after the SDK start is held until 3 s have passed, counted in real
     * time. After one second of sleep and 1000 ms of idling, the config is still NONE; after 2000
     * ms more, it is LOADED.
     */
    @Test
    public void theFirstNativeLoadWaitsOutThreeSecondsFromTheSdkStart() throws InterruptedException {
        up();
        Thread.sleep(1000); // the init time is wall-clock time: the load waits about 2 s more
        AdConfig first = config("id", "1", "type", "msg", "code", "m1");
        manager.loadAd(first);
        idleFor(1000);
        assertEquals(Status.NONE, first.getStatus());
        idleFor(2000);
        assertEquals(Status.LOADED, first.getStatus());
    }

    /**
     * closeViewSize is kept between 10 and 20 dp. 25 gives 20, 5 gives 10, 15 stays 15, and 0
     * gives 20, not 10. Tapping "AD" on the 5 dp view sets its close container back to 20 dp,
     * which is 40 px.
     */
    @Test
    public void plaqueCloseButtonIsKeptBetween10And20DpAndAClickPutsItBackTo20() {
        up();
        int[] sizes = {25, 5, 15, 0};
        int[] dp = {20, 10, 15, 20};
        List<VivoNativeExpressView> views = new ArrayList<>();
        for (int i = 0; i < sizes.length; i++) {
            AdConfig config = config("id", "" + (i + 1), "type", "natPlaque", "code", "p" + i,
                    "strategyType", "plaque", "closeViewSize", "" + sizes[i]);
            load(config);
            views.add(host(config, 600, 500));
        }
        idle();
        for (int i = 0; i < sizes.length; i++) {
            ViewGroup.LayoutParams lp = closeContainer(views.get(i)).getLayoutParams();
            // The expected pixels are dp * 2 because the screen from up() is xhdpi, density 2. For
            // example, 15 dp becomes 30 px.
            assertEquals("closeViewSize " + sizes[i], dp[i] * 2, lp.width);
            assertEquals(dp[i] * 2, lp.height);
        }
        tap(views.get(1), "AD");
        assertEquals(40, closeContainer(views.get(1)).getLayoutParams().width);
    }

    /**
     * Opening a natSplash before loading fails with -19. Once loaded, it opens through the
     * listener as "splash" in a MATCH_PARENT container. At 500 ms the label reads the 4s step and
     * is visible. onOpenSuccess is not logged while it is shown. After 4000 ms in total the
     * container is detached, and the history ends with onOpenSuccess and then onFinished.
     */
    @Test
    public void nativeSplashOpensFullScreenUntilItsTimerEndsAndBeforeLoadIsMinus19() {
        up();
        AdConfig splash = config("id", "1", "type", "natSplash", "code", "n1", "strategyType", "splash");
        manager.openAd(splash, listener);
        assertLogged(1, "onOpenFail", "code=-19");
        load(splash);
        assertEquals(Status.LOADED, splash.getStatus());

        manager.openAd(splash, listener);
        idle();
        assertEquals(asList("splash"), added);
        View container = (View) closeView().getParent();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().height);
        assertTrue(events(1).containsAll(asList("onShowRequested", "markShowing", "onShow")));
        idleFor(500);
        assertEquals("跳过|4s", closeView().getText().toString());
        assertEquals(View.VISIBLE, closeView().getVisibility());

        assertEquals(emptyList(), logged(1, "onOpenSuccess"));
        idleFor(3500);
        assertNull(container.getParent());
        assertEquals(1, logged(1, "onOpenSuccess").size());
        List<String> events = events(1);
        assertEquals(asList("onOpenSuccess", "onFinished"), events.subList(events.size() - 2, events.size()));
    }

    /**
     * The label steps down 4s, 3s, 2s, 1s at 500, 1500, 2500 and 3500 ms. A click removes it at
     * once. The later timer adds no second onFinished, and the status stays OPENED.
     */
    @Test
    public void splashCountdownLabelCountsTheSecondsAndATapClosesItOnce() {
        up();
        AdConfig splash = config("id", "1", "type", "natSplash", "code", "n1", "strategyType", "splash");
        load(splash);
        manager.openAd(splash, listener);
        idle();
        TextView label = closeView();
        List<String> seen = new ArrayList<>();
        for (int step : new int[]{500, 1000, 1000, 1000}) {
            idleFor(step);
            seen.add(label.getText().toString());
        }
        assertEquals(asList("跳过|4s", "跳过|3s", "跳过|2s", "跳过|1s"), seen);

        label.performClick();
        assertNull(closeView());
        idleFor(1000);
        assertEquals(1, logged(1, "onFinished").size());
        assertEquals(Status.OPENED, splash.getStatus());
    }

    /**
     * Reopening at 2000 ms restarts the timer. At 5000 ms in total (3000 after the reopen) the
     * label is still shown; by 6000 ms it is gone. Only one onFinished is logged, so the first
     * timer closes nothing.
     */
    @Test
    public void aSplashOpenedAgainWhileShownIsClosedOnlyByItsNewTimer() {
        up();
        AdConfig splash = config("id", "1", "type", "natSplash", "code", "n1", "strategyType", "splash");
        load(splash);
        manager.openAd(splash, listener);
        idleFor(2000);
        manager.openAd(splash, listener);
        idleFor(3000);
        assertNotNull(closeView());
        idleFor(1000);
        assertNull(closeView());
        assertEquals(1, logged(1, "onFinished").size());
    }

    /**
     * initAd with natSplash loads and shows the splash within 3000 ms and closes it within 4000 ms
     * more. Its reportEvent lines begin with LOADDATA from agent vivo, include SELFSHOW, and end
     * with LOADSUCC, SHOW and CLOSE under an empty agent. With an empty code and the msg type,
     * only LOADDATAFAIL and LOADFAIL are reported.
     */
    @Test
    public void initAdWithANativeTypeShowsTheSplashWhenReadyAndReportsThroughReportEvent() {
        up();
        manager.initAd("n1", "app", "key", "natSplash");
        idleFor(3000); // a first native load may wait up to 3 s after the SDK start
        assertNotNull(closeView());
        idleFor(4000);
        assertNull(closeView());
        List<String> reported = reported("n1");
        assertEquals("agent=vivo event=LOADDATA", reported.get(0));
        assertTrue(reported.toString(), reported.contains("agent=vivo event=SELFSHOW"));
        assertEquals(asList("agent= event=LOADSUCC", "agent= event=SHOW", "agent= event=CLOSE"),
                reported.subList(reported.size() - 3, reported.size()));

        manager.initAd("", "app", "key", "msg");
        idle();
        assertEquals(asList("agent=vivo event=LOADDATAFAIL", "agent=vivo event=LOADFAIL"), reported(""));
    }

    /**
     * Opening a plaqueVideo before loading fails with -18 and closes the config. A loaded video
     * that is watched for 3000 ms and closed with "×" succeeds. Opening the same config again
     * fails with -18, so it shows only once. After the activity finishes, opening the other loaded
     * video fails with -20 and closes it.
     */
    @Test
    public void plaqueVideoShowsOnceAndWithoutOneOrOnAPlaybackErrorFailsAndCloses() {
        up();
        AdConfig video = config("id", "1", "type", "plaqueVideo", "code", "v1");
        AdConfig failing = config("id", "2", "type", "plaqueVideo", "code", "v2");
        manager.openAd(video, listener);
        assertLogged(1, "onOpenFail", "code=-18");
        assertEquals(Status.CLOSED, video.getStatus());
        load(video, failing);
        assertEquals(Status.LOADED, video.getStatus());

        manager.openAd(video, listener);
        idle();
        idleFor(3000);
        tap(screen(), "×");
        // Indices 4 to 6 pick out the show cycle, after the entries left by the failed open and
        // the load.
        assertEquals(asList("onShow", "onOpenSuccess", "setClosed"), events(1).subList(4, 7));
        manager.openAd(video, listener);
        assertTrue(logged(1, "onOpenFail").get(1).contains("code=-18"));
        assertEquals(Status.CLOSED, video.getStatus());

        activity.finish();
        manager.openAd(failing, listener);
        assertLogged(2, "onOpenFail", "code=-20");
        // The first two entries come from the load and are skipped here.
        assertEquals(asList("onOpenFail", "setClosed"), events(2).subList(2, 4));
    }

    /**
     * prepareAd on one msg empties only that config's media view, while the other msg keeps its
     * one child. prepareAd on the loaded natSplash makes a later open fail with -19, as for a
     * splash that was never loaded.
     */
    @Test
    public void prepareAdReleasesOnlyThatConfigsNativeView() {
        up();
        AdConfig msg = config("id", "1", "type", "msg", "code", "m1");
        AdConfig other = config("id", "2", "type", "msg", "code", "m2");
        AdConfig splash = config("id", "3", "type", "natSplash", "code", "n1", "strategyType", "splash");
        load(msg, other, splash);
        manager.prepareAd(msg);
        manager.prepareAd(splash);
        assertEquals(0, ((ViewGroup) msg.getNativeData().getMediaView()).getChildCount());
        assertEquals(1, ((ViewGroup) other.getNativeData().getMediaView()).getChildCount());
        manager.openAd(splash, listener);
        assertLogged(3, "onOpenFail", "code=-19");
    }

    /** Puts the ad's express view in a w x h host on the activity and registers it, as a view does. */
    private VivoNativeExpressView host(AdConfig config, int w, int h) {
        // The express view must have no parent yet, since addView throws otherwise. The w x h
        // layout params set the size that is measured and saved to preferences.
        VivoNativeExpressView view = (VivoNativeExpressView) config.getNativeData().getMediaView();
        FrameLayout host = new FrameLayout(activity);
        host.addView(view);
        activity.addContentView(host, new FrameLayout.LayoutParams(w, h));
        config.getNativeData().registerView(host, emptyList(), null);
        return view;
    }

    /** The stand-in's AD block: child 0 of the express view's content. */
    private static View adBlock(View express) {
        // Both levels must be ViewGroups; otherwise the casts throw and the test fails.
        return ((ViewGroup) ((ViewGroup) express).getChildAt(0)).getChildAt(0);
    }

    /**
     * Returns the first view whose content description contains "closeContainer". If none is
     * found, get(0) throws and the test fails.
     */
    private static View closeContainer(View express) {
        ArrayList<View> found = new ArrayList<>();
        express.findViewsWithText(found, "closeContainer", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    /** The native splash's countdown label on screen, or null. */
    private TextView closeView() {
        // The label is matched by its resource id, not its text, so it is found whatever the
        // countdown shows.
        for (TextView view : onScreen(TextView.class)) {
            if (view.getId() == ResourceId.close_view) {
                return view;
            }
        }
        return null;
    }

    /** "agent=… event=…" of each reportEvent logged for this code, in order. */
    private static List<String> reported(String code) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdConfig")) {
            // The line must start with "reportEvent " and end with " code=" plus the code, so an
            // empty code matches only lines that end exactly in " code=". The substring keeps what
            // lies between that prefix and the last " code=".
            if (item.msg.startsWith("reportEvent ") && item.msg.endsWith(" code=" + code)) {
                found.add(item.msg.substring("reportEvent ".length(), item.msg.lastIndexOf(" code=")));
            }
        }
        return found;
    }
}

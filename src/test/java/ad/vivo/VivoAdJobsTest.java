/*
 * Robolectric tests that drive VivoAdManager through its public calls: initialize, initFromInfo,
 * initSplash, initAd, loadAd, openAd and closeAd. For each AdConfig they check its status, the
 * ordered event names recorded for it, and the views left on screen. Most tests start with up();
 * the first two and the SDK-splash test call getInstance and initialize themselves so they control
 * the start order. Between steps the tests call idle or idleFor with a number of milliseconds, so
 * timed steps such as the 3000 ms video watch or the splash timer are only reached after those
 * calls.
 */
package ad.vivo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdConfig.Status;
import com.brilavan.ad.common.AdListener;
import com.brilavan.ad.common.SdkInfo;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.plaque.NativeYuansView;
import com.brilavan.core.app.ActivityHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** SDK start, banner, interstitial, rewarded video, icon, SDK splash and the activity lifecycle. */
public class VivoAdJobsTest extends VivoTestBase {

    /**
     * A load requested before the SDK starts is held, not failed. A start with an empty app id
     * leaves the SDK uninitialised and the plaque at NONE. Only a later start with a real app id
     * lets the held load finish as LOADED.
     */
    @Test
    public void loadsWaitForTheSdkAndAnEmptyAppIdStartsNothing() {
        manager = VivoAdManager.getInstance();
        manager.initialize();
        AdConfig plaque = config("id", "1", "type", "plaque", "code", "p1");
        manager.loadAd(plaque);
        manager.initFromInfo(new SdkInfo(""));
        idle();
        assertFalse(AdSdk.getInstance().isInitialized());
        assertEquals(Status.NONE, plaque.getStatus());

        manager.initFromInfo(new SdkInfo("app"));
        idle();
        assertEquals(Status.LOADED, plaque.getStatus());
    }

    /**
     * With a splash pending from initSplash, the splash's show request must come before any queued
     * load succeeds. Of two loads for code c1, only the later one (id 4) runs and the earlier one
     * stays NONE. The load for the other code, c2, goes ahead on its own.
     */
    @Test
    public void thePendingSplashGoesBeforeTheQueueWhichKeepsTheLatestLoadPerCode() {
        manager = VivoAdManager.getInstance();
        manager.initialize();
        manager.initSplash(config("id", "2", "type", "splash", "code", "s1", "appid", "app"), "");
        AdConfig replaced = config("id", "3", "type", "banner", "code", "c1");
        AdConfig latest = config("id", "4", "type", "banner", "code", "c1");
        AdConfig other = config("id", "5", "type", "banner", "code", "c2");
        manager.loadAd(replaced);
        manager.loadAd(latest);
        manager.loadAd(other);
        idle();

        assertEquals(asList("onShowRequested", "markShowing", "onShow"), events(2));
        assertNotNull(find(screen(), "跳过"));
        assertEquals(Status.NONE, replaced.getStatus());
        assertEquals(Status.LOADED, latest.getStatus());
        assertEquals(Status.LOADED, other.getStatus());
        // at reads positions in one shared log, so it can order events of two different configs,
        // which separate per-config event lists cannot.
        assertTrue(at(2, "onShowRequested") < at(4, "setLoadSuccess"));
    }

    /**
     * After up(), the banner's load completes right away. The banner opens through the listener as
     * natBanner, placed at bottom centre. The test finds the banner view as the parent of its "AD"
     * text. A config with an empty code fails its open with -20 and adds no view.
     */
    @Test
    public void bannerShowsAtTheBottomCentreAndClosesAndAnSdkFailureIsMinus20() {
        up();
        AdConfig banner = config("id", "1", "type", "banner", "code", "b1");
        AdConfig broken = config("id", "2", "type", "banner", "code", "");
        manager.loadAd(banner);
        assertEquals(Status.LOADED, banner.getStatus());
        manager.openAd(banner, listener);
        manager.openAd(broken, listener);
        idle();

        assertEquals(asList("natBanner"), added);
        View view = (View) find(screen(), "AD").getParent();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, lp.gravity);
        assertEquals(asList("setLoadSuccess", "onShow", "onOpenSuccess"), events(1));
        // The first view must be detached by this second open, and the new one is looked up again
        // before closeAd.
        manager.openAd(banner, listener); // opened again: the earlier banner is destroyed
        idle();
        assertNull(view.getParent());
        view = (View) find(screen(), "AD").getParent();
        manager.closeAd(banner);
        assertNull(view.getParent());
        assertEquals(Status.CLOSED, banner.getStatus());
        tap(view, "AD"); // a closed banner is destroyed: it reports no more clicks
        assertFalse(events(1).contains("onClick"));
        assertLogged(2, "onOpenFail", "code=-20");
    }

    /**
     * Opening a plaque that was never loaded fails with -18. After it is loaded, it opens, and
     * tapping "×" closes it, recording setClosed and leaving no "AD" view.
     */
    @Test
    public void plaqueShowsAfterItsLoadAndClosesFromTheSdkAndBeforeLoadIsMinus18() {
        up();
        AdConfig plaque = config("id", "1", "type", "plaque", "code", "p1");
        manager.openAd(plaque, listener);
        assertLogged(1, "onOpenFail", "code=-18");
        manager.loadAd(plaque);
        idle();
        assertEquals(Status.LOADED, plaque.getStatus());

        manager.openAd(plaque, listener);
        idle();
        tap(screen(), "×");
        // The earlier failed open stays at the head of the history, ahead of the later successful
        // cycle.
        assertEquals(asList("onOpenFail", "onLoaded", "setLoadSuccess", "onShow", "onOpenSuccess", "setClosed"), events(1));
        assertNull(find(screen(), "AD"));
    }

    /**
     * Opening a rewarded video before loading fails with -18 and also sets the config to CLOSED.
     * The same config can still be loaded and opened afterwards. Closing after 3000 ms counts as a
     * finished watch and records onOpenSuccess.
     */
    @Test
    public void rewardedVideoWatchedToTheEndSucceedsAndBeforeLoadIsMinus18AndClosed() {
        up();
        AdConfig video = config("id", "1", "type", "video", "code", "v1");
        manager.openAd(video, listener);
        assertLogged(1, "onOpenFail", "code=-18");
        assertEquals(Status.CLOSED, video.getStatus());

        manager.loadAd(video);
        idle();
        manager.openAd(video, listener);
        idle();
        idleFor(3000);
        tap(screen(), "×");
        assertEquals(asList("onOpenFail", "setClosed", "onLoaded", "setLoadSuccess", "onShow", "onOpenSuccess", "setClosed"),
                events(1));
    }

    /**
     * Success is tracked per video. The second video, closed after only 1000 ms, fails with -17
     * and its message, even though the first video was watched to the end just before. Its history
     * shows onShow followed directly by onOpenFail and setClosed.
     */
    @Test
    public void rewardedVideoClosedEarlyIsMinus17EvenAfterAWatchedOne() {
        up();
        AdConfig watched = config("id", "1", "type", "video", "code", "v1");
        AdConfig early = config("id", "2", "type", "video", "code", "v2");
        manager.loadAd(watched);
        manager.loadAd(early);
        idle();
        manager.openAd(watched, listener);
        idle();
        idleFor(3000);
        tap(screen(), "×");

        manager.openAd(early, listener);
        idle();
        idleFor(1000);
        tap(screen(), "×");
        assertTrue(events(1).contains("onOpenSuccess"));
        assertLogged(2, "onOpenFail", "code=-17 msg=The video didn't finish");
        assertEquals(asList("onLoaded", "setLoadSuccess", "onShow", "onOpenFail", "setClosed"), events(2));
    }

    /**
     * Opening an icon before loading fails with -10 and "iconAd == null". Once shown, the config's
     * x and y of 30 and 40 become the view's left and top margins. A second icon's load stays NONE
     * while the first is loaded, and becomes LOADED only after closeAd and one more idle.
     */
    @Test
    public void iconOpensAtTheConfigXYAndClosesAndWithoutALoadedIconIsMinus10() {
        up();
        AdConfig icon = config("id", "1", "type", "icon", "code", "i1", "x", "30", "y", "40");
        manager.openAd(icon, listener);
        assertLogged(1, "onOpenFail", "code=-10 msg=iconAd == null");
        manager.loadAd(icon);
        idle();
        manager.openAd(icon, listener);
        idle();

        View view = (View) find(screen(), "AD").getParent();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(30, lp.leftMargin);
        assertEquals(40, lp.topMargin);
        assertEquals(asList("onOpenFail", "onLoaded", "setLoadSuccess", "onShow", "onOpenSuccess"), events(1));
        AdConfig next = config("id", "2", "type", "icon", "code", "i2");
        manager.loadAd(next);
        idle();
        assertEquals(Status.NONE, next.getStatus()); // waits while an icon is loaded
        manager.closeAd(icon);
        assertNull(view.getParent());
        assertEquals(Status.CLOSED, icon.getStatus());
        idle();
        assertEquals(Status.LOADED, next.getStatus());
    }

    /**
     * An icon needs a listener that has an activity. A null listener gives "container == null",
     * and a listener whose activity is null gives "container.getActivity() == null". Both fail
     * with -10 and neither puts a view on screen.
     */
    @Test
    public void iconWithoutAListenerOrItsActivityIsMinus10WithItsMessage() {
        up();
        AdConfig icon = config("id", "1", "type", "icon", "code", "i1", "x", "0", "y", "0");
        manager.loadAd(icon);
        idle();
        manager.openAd(icon, null);
        manager.openAd(icon, new AdListener() {
            @Override
            public Activity getActivity() {
                return null;
            }

            @Override
            public void addAdView(View view, String type) {
            }
        });
        idle();
        assertLogged(1, "onOpenFail", "code=-10 msg=container == null");
        assertLogged(1, "onOpenFail", "code=-10 msg=container.getActivity() == null");
        assertNull(find(screen(), "AD"));
    }

    /**
     * initAd with type splash shows an SDK splash before any config is opened; its events are read
     * through events(-1). An opened splash config is added through the listener as "splash". The
     * broken one fails with -20 and records onFinished at once, without markShowing.
     */
    @Test
    public void sdkSplashShowsOnceUpFromInitAdAndOnOpenAndAFailedOneIsMinus20() {
        manager = VivoAdManager.getInstance();
        manager.initialize();
        manager.initAd("s0", "app", "key", "splash");
        idle();
        assertEquals(asList("onShowRequested", "markShowing", "onShow"), events(-1));

        AdConfig splash = config("id", "1", "type", "splash", "code", "s1");
        AdConfig broken = config("id", "2", "type", "splash", "code", "");
        manager.loadAd(splash);
        manager.openAd(splash, listener);
        manager.openAd(broken, listener);
        idle();
        assertEquals(asList("splash"), added);
        assertEquals(asList("setLoadSuccess", "onShowRequested", "markShowing", "onShow"), events(1));
        assertEquals(asList("onShowRequested", "onOpenFail", "onFinished"), events(2));
        assertLogged(2, "onOpenFail", "code=-20");

        // onOpenSuccess for a splash comes only when its wait ends, not when it is shown. Before
        // this point config 1 had onShow but no onOpenSuccess, and the splash label disappears
        // only afterwards.
        idleFor(3000);
        assertEquals(asList("setLoadSuccess", "onShowRequested", "markShowing", "onShow", "onOpenSuccess", "onFinished"),
                events(1));
        assertEquals(asList("onShowRequested", "markShowing", "onShow", "onOpenSuccess", "onFinished"), events(-1));
        assertNull(find(screen(), "跳过"));
    }

    /**
     * Lifecycle calls reach the agents only for the activity ActivityHolder holds. While it is
     * paused, the splash timer does not finish even after 3000 ms; after resume it does. The msg
     * video listener sees load, start, paused and then play. Destroying the activity detaches the
     * icon view and empties the msg media view. A new held activity then lets a later icon load.
     */
    @Test
    public void pauseResumeAndDestroyOfTheHeldActivityReachTheAgents() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
        ActivityHolder.getInstance().setActivity(activity);
        up();
        AdConfig icon = config("id", "1", "type", "icon", "code", "i1", "x", "0", "y", "0");
        AdConfig msg = config("id", "2", "type", "msg", "code", "m1", "width", "600", "height", "300", "x", "0", "y", "0");
        AdConfig splash = config("id", "3", "type", "splash", "code", "s1");
        load(icon, msg);
        List<String> video = new ArrayList<>();
        msg.getNativeData().setVideoListener(recorder(video));
        manager.openAd(icon, listener);
        idle();
        View iconView = (View) find(screen(), "AD").getParent();
        new NativeYuansView(activity, msg.getNativeData()).showAd(msg, listener);
        manager.openAd(splash, listener);
        idle();

        host.pause();
        Robolectric.buildActivity(Activity.class).setup(); // not held: its resume reaches no agent
        idleFor(3000);
        assertFalse(events(3).contains("onFinished"));
        host.resume();
        idleFor(3000);
        assertTrue(events(3).contains("onFinished"));
        assertEquals(asList("load", "start", "paused", "play"), video);
        // After the splash has finished, the manager no longer reports the back key as handled.
        assertFalse(manager.isBackHandled());

        host.pause().stop().destroy();
        assertNull(iconView.getParent());
        assertEquals(0, ((FrameLayout) msg.getNativeData().getMediaView()).getChildCount());
        ActivityHolder.getInstance().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        AdConfig nextIcon = config("id", "4", "type", "icon", "code", "i2");
        manager.loadAd(nextIcon);
        idle();
        assertEquals(Status.LOADED, nextIcon.getStatus());
    }

    /**
     * Records each video callback by name in call order. complete and error have names of their
     * own, so the expected list would show them if they had been called.
     */
    private static NativeData.VideoListener recorder(List<String> calls) {
        return new NativeData.VideoListener() {
            public void onVideoLoad() { calls.add("load"); }
            public void onVideoAdStartPlay() { calls.add("start"); }
            public void onVideoAdContinuePlay() { calls.add("play"); }
            public void onVideoAdPaused() { calls.add("paused"); }
            public void onVideoAdComplete() { calls.add("complete"); }
            public void onVideoError(int code, String msg) { calls.add("error"); }
        };
    }

    /** Position of the config's event in the whole AdConfig log. */
    private static int at(int id, String event) {
        // The message must start with the event name plus a space and contain " id=N " with spaces
        // on both sides, so id 1 never matches id 12. The first match wins, so a repeated event
        // gives its earliest position. A missing event fails the test with an AssertionError
        // naming the event and the id.
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("AdConfig");
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).msg.startsWith(event + " ") && items.get(i).msg.contains(" id=" + id + " ")) {
                return i;
            }
        }
        throw new AssertionError(event + " of " + id + " not logged");
    }
}

/*
 * Runs the ad library end to end inside a Robolectric test. It builds a resumed activity, gives it
 * to ActivityHolder, starts the SDK through VivoAdManager, then walks seven configs (banner,
 * interstitial, video, icon, SDK splash, native splash and native express) through load, open and
 * close. After each call, wait advances the paused main looper so that posted SDK work runs. print
 * then writes the config's status and the views under the activity's content to stdout. tap plays
 * the user by clicking the last shown TextView whose text is the close word.
 */
package com.brilavan.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ad.vivo.VivoAdManager;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdListener;
import com.brilavan.ad.common.SdkInfo;
import com.brilavan.ad.nat.plaque.NativeYuansView;
import com.brilavan.core.app.ActivityHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;

/**
 * The host's part, under Robolectric: an activity, a listener that puts ad views on it, the SDK
 * started, then one ad of each kind loaded, opened and closed. Run it as README says.
 */
@RunWith(RobolectricTestRunner.class)
public class VivoExample {
    /**
     * A field rather than a local, so the anonymous listener, print and tap all reach the same
     * activity.
     */
    private Activity activity;

    @Test
    public void run() {
        // setup() takes the activity through create, start, resume and visible, so added views are
        // attached and isShown can be true.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set first because AdContext and SplashAgent fall back to the held activity when no
        // listener is given.
        ActivityHolder.getInstance().setActivity(activity);
        AdListener listener = new AdListener() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public void addAdView(View view, String type) {
                // Keeps params the view already carries, such as SplashAgent's MATCH_PARENT pair;
                // otherwise -1, -1 means MATCH_PARENT both ways.
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                activity.addContentView(view, lp != null ? lp : new ViewGroup.LayoutParams(-1, -1));
            }
        };
        VivoAdManager manager = VivoAdManager.getInstance();
        manager.initialize();
        manager.initFromInfo(new SdkInfo("example-app"));
        // wait(0) runs only the tasks already due on the main looper and does not move its clock.
        wait(0);

        AdConfig banner = config("1", "banner", "banner-code");
        manager.loadAd(banner);
        print("banner loaded", banner);
        manager.openAd(banner, listener);
        wait(0);
        print("banner opened", banner);
        manager.closeAd(banner);
        print("banner closed", banner);

        AdConfig plaque = config("2", "plaque", "plaque-code");
        manager.loadAd(plaque);
        wait(0);
        print("interstitial loaded", plaque);
        manager.openAd(plaque, listener);
        wait(0);
        print("interstitial opened", plaque);
        // The interstitial closes through its own shown "×" control, so the library's close path
        // runs, not closeAd.
        tap("×");
        print("interstitial closed", plaque);

        AdConfig video = config("3", "video", "video-code");
        manager.loadAd(video);
        wait(0);
        print("video loaded", video);
        manager.openAd(video, listener);
        wait(0);
        print("video playing", video);
        // Moves the looper clock 3000 ms so that delayed tasks posted during playback run before
        // the close is tapped.
        wait(3000);
        tap("×");
        print("video watched and closed", video);

        AdConfig icon = config("4", "icon", "icon-code");
        // Params are strings: getInt would read these back as 20 and 200, and any unparseable
        // value as 0.
        icon.setValue("x", "20");
        icon.setValue("y", "200");
        manager.loadAd(icon);
        wait(0);
        print("icon loaded", icon);
        manager.openAd(icon, listener);
        wait(0);
        print("icon opened", icon);
        manager.closeAd(icon);
        print("icon closed", icon);

        AdConfig splash = config("5", "splash", "splash-code");
        manager.loadAd(splash);
        print("SDK splash loaded", splash);
        manager.openAd(splash, listener);
        wait(0);
        print("SDK splash opened", splash);
        wait(3000);
        print("SDK splash ended", splash);

        AdConfig natSplash = config("6", "natSplash", "native-splash-code");
        natSplash.setValue("strategyType", "splash");
        manager.loadAd(natSplash);
        wait(3000); // the first native load waits out 3 s from the SDK start
        print("native splash loaded", natSplash);
        manager.openAd(natSplash, listener);
        wait(0);
        print("native splash opened", natSplash);
        // Four more simulated seconds run the native splash's delayed tasks before its end is
        // printed.
        wait(4000);
        print("native splash ended", natSplash);

        AdConfig yuans = config("7", "yuans", "express-code");
        yuans.setValue("positionName", "home");
        yuans.setValue("x", "0");
        yuans.setValue("y", "100");
        manager.loadAd(yuans);
        wait(0);
        print("native express loaded", yuans);
        // This ad is shown by building the view from the loaded NativeAd directly, not through
        // openAd, so getNativeData must already be set by the load.
        new NativeYuansView(activity, yuans.getNativeData()).showAd(yuans, listener);
        wait(0);
        print("native express shown in NativeYuansView", yuans);
        tap("×");
        print("native express closed", yuans);
    }

    /**
     * AdConfig's constructor registers the config in AdContext under its id, so each of ids 1 to 7
     * stays retrievable; a repeated id would replace the earlier entry.
     */
    private static AdConfig config(String id, String type, String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("type", type);
        params.put("code", code);
        return new AdConfig(params);
    }

    /**
     * idleFor moves Robolectric's main-looper clock forward by the duration and runs every task
     * due by then.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lists the direct children of android.R.id.content by class and visible text; a container
     * holding one shown "×" TextView prints as FrameLayout(×).
     */
    private void print(String step, AdConfig config) {
        StringBuilder screen = new StringBuilder();
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            // The separator is appended before describe writes the child, so children read "A, B"
            // with no leading comma.
            describe(content.getChildAt(i), screen.append(i == 0 ? "" : ", "));
        }
        // Pads the step to 42 columns and the status to 9 so that successive lines align.
        System.out.printf("%-42s status=%-9s screen=[%s]%n", step, config.getStatus(), screen);
    }

    private static void describe(View view, StringBuilder out) {
        out.append(view.getClass().getSimpleName());
        StringBuilder texts = new StringBuilder();
        collectTexts(view, texts);
        if (texts.length() > 0) {
            out.append("(").append(texts).append(")");
        }
    }

    /**
     * Walks depth first; only TextViews that are shown and non-empty add text, space separated, so
     * hidden parts of an ad leave no trace.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append(texts.length() > 0 ? " " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the last shown control with this word, as a user closing the ad would. */
    private void tap(String word) {
        // A one-element array lets the recursive find overwrite the match, so the last match in
        // depth-first order wins.
        TextView[] found = new TextView[1];
        find(activity.getWindow().getDecorView(), word, found);
        found[0].performClick();
        // Lets work posted by the click handler run before the next print.
        wait(0);
    }

    private static void find(View view, String word, TextView[] found) {
        // contentEquals compares by characters, so spanned or builder text still matches the plain
        // word.
        if (view instanceof TextView && view.isShown() && word.contentEquals(((TextView) view).getText())) {
            found[0] = (TextView) view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), word, found);
            }
        }
    }
}

/*
 * Shared JUnit base run under Robolectric. Before each test it clears five singletons and the log,
 * builds a resumed activity, registers it with ActivityHolder, and creates a host AdListener that
 * records each added view's type in added. Tests build configs from key/value pairs and drive the
 * main looper with idle() or idleFor(). They read the AdConfig log tag through events() and
 * logged(); each line there starts with an event name and carries " id=N ".
 */
package com.brilavan.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdListener;
import com.brilavan.core.app.ActivityHolder;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An activity held by ActivityHolder, a host listener that puts ad views on it, fresh singletons,
 * and readers for the config events in the log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
    protected Activity activity;
    protected AdListener listener;
    protected final List<String> added = new ArrayList<>();

    @Before
    public void setUpHost() throws Exception {
        // Nulls each class's static instance field so that every test gets a fresh singleton. This
        // runs before the activity is set, because ActivityHolder is one of the reset classes.
        for (String name : new String[]{"ad.vivo.AdSdk", "ad.vivo.VivoAdManager", "com.brilavan.ad.common.AdContext",
                "com.brilavan.core.app.ActivityHolder", "com.brilavan.core.common.image.ImageLoader"}) {
            java.lang.reflect.Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Drops earlier tests' log lines so that events() and logged() see only this test's lines.
        ShadowLog.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityHolder.getInstance().setActivity(activity);
        listener = new AdListener() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public void addAdView(View view, String type) {
                added.add(type);
                // Keeps the view's own layout params when it has some, otherwise fills the content
                // area.
                activity.addContentView(view, view.getLayoutParams() != null ? view.getLayoutParams()
                        : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        };
    }

    protected static AdConfig config(String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        // Keys and values alternate: config("id", "7", "width", "120") gives {id=7, width=120},
        // and a repeated key keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return new AdConfig(params);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The config events logged for this id, in order, each its first word (e.g. "onShow"). */
    protected static List<String> events(int id) {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdConfig")) {
            // The spaces around the id keep id=7 from also matching id=70.
            if (item.msg.contains(" id=" + id + " ")) {
                // Cuts at the first space, which always exists because the message contains "
                // id=".
                events.add(item.msg.substring(0, item.msg.indexOf(' ')));
            }
        }
        return events;
    }

    /** The logged config lines for this id that start with the given event name. */
    protected static List<String> logged(int id, String event) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdConfig")) {
            if (item.msg.startsWith(event) && item.msg.contains(" id=" + id + " ")) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    /** Every view of this type in the activity's window, depth first. */
    protected <T extends View> List<T> onScreen(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // Checks the view before its children, so the list is in pre-order and can include the
        // decor view itself.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}

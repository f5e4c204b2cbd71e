/*
 * Robolectric base for the Vivo tests at xhdpi. up() must run before load(), because it creates
 * the manager singleton, starts it with an app id and drains the main looper. load() then queues
 * each config and advances the fake clock 3 s so that delayed first loads fire. find() and tap()
 * search a view tree by its visible text, and assertLogged() checks AdConfig log lines read
 * through the inherited logged().
 */
package ad.vivo;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavan.ad.AdTestBase;
import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.SdkInfo;

import org.robolectric.annotation.Config;

/** xhdpi, so dp and px differ. */
@Config(qualifiers = "xhdpi")
public abstract class VivoTestBase extends AdTestBase {
    protected VivoAdManager manager;

    /** The host's start: initialize, start the SDK with an app id and let it come up. */
    protected void up() {
        manager = VivoAdManager.getInstance();
        manager.initialize();
        manager.initFromInfo(new SdkInfo("app"));
        // Runs the work the start posted to the main looper, so the SDK is up before any load is
        // queued.
        idle();
    }

    /** Loads the configs and waits out a first native load's pause (3 s from the SDK start). */
    protected void load(AdConfig... configs) {
        for (AdConfig config : configs) {
            manager.loadAd(config);
        }
        idleFor(3000);
    }

    protected View screen() {
        return activity.getWindow().getDecorView();
    }

    /** The first TextView under root showing this text, or null. */
    protected static TextView find(View root, String text) {
        // contentEquals compares characters, so styled or spanned text still matches the plain
        // string.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void tap(View root, String text) {
        // When no view shows the text, find returns null and this throws, which fails the test.
        find(root, text).performClick();
    }

    /** One of the config's logged lines starts with this event and contains part. */
    protected static void assertLogged(int id, String event, String part) {
        assertTrue(logged(id, event).toString(), logged(id, event).stream().anyMatch(line -> line.contains(part)));
    }
}

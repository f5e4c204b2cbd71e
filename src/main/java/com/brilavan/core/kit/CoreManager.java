/*
 * A lazily created singleton that reports the screen orientation from the activity ActivityHolder
 * holds. It reads the current configuration, not the orientation the activity requested. The
 * answer uses the ActivityInfo SCREEN_ORIENTATION constants, the same values RatioFrameLayout
 * compares against.
 */
package com.brilavan.core.kit;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.brilavan.core.app.ActivityHolder;

public class CoreManager {
    private static CoreManager instance;

    public static CoreManager getInstance() {
        if (instance == null) {
            instance = new CoreManager();
        }
        return instance;
    }

    /**
     * Landscape when the held activity is shown in landscape, otherwise portrait.
     */
    public int getScreenOrientation() {
        Activity activity = ActivityHolder.getInstance().getActivity();
        // No held activity, or any configuration orientation other than landscape, gives portrait.
        if (activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}

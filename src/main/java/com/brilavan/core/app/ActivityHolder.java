/*
 * A lazily created singleton that keeps the last activity passed in and that activity's
 * application. SpUtils reads the application and CoreManager reads the activity through it. Both
 * stay null until setActivity is first called.
 */
package com.brilavan.core.app;

import android.app.Activity;
import android.app.Application;

/**
 * Holds the host's current activity and its application for the ad agents and views.
 */
public class ActivityHolder {
    private static ActivityHolder instance;
    private Activity activity;
    private Application application;

    public static ActivityHolder getInstance() {
        if (instance == null) {
            instance = new ActivityHolder();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // The activity must be non-null, because getApplication is called on it directly.
        this.application = activity.getApplication();
    }

    public Activity getActivity() {
        return activity;
    }

    public Application getApplication() {
        return application;
    }
}

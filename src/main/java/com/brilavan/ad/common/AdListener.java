/*
 * Host callback: getActivity names the activity ads show on, and addAdView receives a finished ad
 * view with its type, such as "splash", to place.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.view.View;

/**
 * Implemented by the host: the activity ads are shown on, and where an ad view goes.
 */
public interface AdListener {
    Activity getActivity();

    void addAdView(View view, String type);
}

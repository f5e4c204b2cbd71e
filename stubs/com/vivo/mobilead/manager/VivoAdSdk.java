/*
 * Stand-in for the vivo ad SDK (not the real SDK): plain placeholder ads that let the adapter run.
 */
package com.vivo.mobilead.manager;

import android.app.Application;

import com.vivo.mobilead.unified.base.StandIn;
import com.vivo.mobilead.unified.base.VivoAdError;

public class VivoAdSdk {
    public interface InitListener {
        void onSuccess();

        void onFailed(VivoAdError error);
    }

    /** Answers on the main looper: up for an app id, failed for an empty one. */
    public static void init(Application application, String appId, InitListener listener) {
        StandIn.answer(appId, listener::onSuccess, listener::onFailed);
    }
}

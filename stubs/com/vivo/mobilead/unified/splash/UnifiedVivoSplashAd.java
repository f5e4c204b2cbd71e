/*
 * Stand-in for the vivo ad SDK (not the real SDK): plain placeholder ads that let the adapter run.
 */
package com.vivo.mobilead.unified.splash;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandIn;

/**
 * A full-screen splash that closes itself three seconds after it is shown, or when skipped.
 * Paused, it waits; resumed, its three seconds start again.
 */
public class UnifiedVivoSplashAd {
    static final long SHOW_MILLIS = 3000;
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoSplashAdListener listener;
    private final Handler handler = StandIn.mainHandler();
    private final Runnable finish = this::finish;
    private boolean shown;
    private boolean finished;

    public UnifiedVivoSplashAd(Activity activity, AdParams params, UnifiedVivoSplashAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.answer(params.getPositionId(), () -> {
            View splash = StandIn.screen(activity, 0xFF00897B, v -> listener.onAdClick(), StandIn.control(activity, "跳过", v -> finish()));
            StandIn.whenShown(splash, () -> {
                shown = true;
                listener.onAdShow();
                handler.postDelayed(finish, SHOW_MILLIS);
            });
            listener.onAdReady(splash);
        }, listener::onAdFailed);
    }

    private void finish() {
        if (!finished) {
            finished = true;
            handler.removeCallbacks(finish);
            listener.onAdClose();
        }
    }

    public void pause() {
        handler.removeCallbacks(finish);
    }

    public void resume() {
        if (shown && !finished) {
            handler.postDelayed(finish, SHOW_MILLIS);
        }
    }

    public void destroy() {
        finished = true;
        handler.removeCallbacks(finish);
    }
}

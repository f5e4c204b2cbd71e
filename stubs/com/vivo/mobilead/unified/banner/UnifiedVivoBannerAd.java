/*
 * Stand-in for the vivo ad SDK (not the real SDK): plain placeholder ads that let the adapter run.
 */
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandIn;

public class UnifiedVivoBannerAd {
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoBannerAdListener listener;
    private FrameLayout banner;
    private boolean destroyed;

    public UnifiedVivoBannerAd(Activity activity, AdParams params, UnifiedVivoBannerAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    /** Hands over a 320x50dp banner view; it reports show once it is on screen. */
    public void loadAd() {
        StandIn.answer(params.getPositionId(), () -> {
            if (destroyed) {
                return;
            }
            banner = new FrameLayout(activity);
            banner.addView(StandIn.placeholder(activity, 0xFF1E88E5, v -> {
                if (!destroyed) {
                    listener.onAdClick();
                }
            }), new FrameLayout.LayoutParams(StandIn.dp(activity, 320), StandIn.dp(activity, 50)));
            banner.addView(StandIn.control(activity, "×", v -> listener.onAdClose()),
                    new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
            StandIn.whenShown(banner, listener::onAdShow);
            listener.onAdReady(banner);
        }, listener::onAdFailed);
    }

    /** Its view leaves the screen, and taps on it report nothing more. */
    public void destroy() {
        destroyed = true;
        StandIn.remove(banner);
    }
}

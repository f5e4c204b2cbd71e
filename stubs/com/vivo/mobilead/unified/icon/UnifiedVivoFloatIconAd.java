/*
 * Stand-in for the vivo ad SDK (not the real SDK): plain placeholder ads that let the adapter run.
 */
package com.vivo.mobilead.unified.icon;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandIn;
import com.vivo.mobilead.unified.base.VivoAdError;

/**
 * A 60dp floating icon placed at x, y on the activity.
 */
public class UnifiedVivoFloatIconAd {
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoFloatIconAdListener listener;
    private boolean ready;
    private FrameLayout iconView;

    public UnifiedVivoFloatIconAd(Activity activity, AdParams params, UnifiedVivoFloatIconAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    /**
     * Loading here fetches nothing and fails only when the position id is empty. The vivo SDK
     * requests the icon over the network, so an ad with a set id can still fail to load.
     */
    public void loadAd() {
        StandIn.answer(params.getPositionId(), () -> {
            ready = true;
            listener.onAdReady();
        }, listener::onAdFailed);
    }

    public void showAd(Activity host, int x, int y) {
        if (!ready) {
            listener.onAdFailed(new VivoAdError(StandIn.ERROR_NOT_READY, "icon is not ready"));
            return;
        }
        int size = StandIn.dp(host, 60);
        iconView = new FrameLayout(host);
        iconView.addView(StandIn.placeholder(host, 0xFF43A047, v -> listener.onAdClick()), new FrameLayout.LayoutParams(size, size));
        iconView.addView(StandIn.control(host, "×", v -> listener.onAdClose()), new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START);
        lp.leftMargin = x;
        lp.topMargin = y;
        StandIn.whenShown(iconView, listener::onAdShow);
        host.addContentView(iconView, lp);
    }

    public void destroy() {
        StandIn.remove(iconView);
        iconView = null;
        ready = false;
    }
}

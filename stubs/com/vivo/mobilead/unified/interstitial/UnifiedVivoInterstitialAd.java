/*
 * Stand-in for the vivo ad SDK (not the real SDK): plain placeholder ads that let the adapter run.
 */
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandIn;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;

/**
 * A full-screen placeholder; as a video it plays for three seconds.
 */
public class UnifiedVivoInterstitialAd {
    static final long VIDEO_MILLIS = 3000;
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoInterstitialAdListener listener;
    private final Handler handler = StandIn.mainHandler();
    private MediaListener mediaListener;
    private boolean ready;

    public UnifiedVivoInterstitialAd(Activity activity, AdParams params, UnifiedVivoInterstitialAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /**
     * Loading here fetches nothing and fails only when the position id is empty. The vivo SDK
     * requests the ad over the network, so an ad with a set id can still fail to load.
     */
    public void loadAd() {
        StandIn.answer(params.getPositionId(), () -> {
            ready = true;
            listener.onAdReady();
        }, listener::onAdFailed);
    }

    public void loadVideoAd() {
        loadAd();
    }

    public void showAd() {
        show(activity, false);
    }

    public void showVideoAd(Activity host) {
        show(host, true);
    }

    private void show(Activity host, boolean video) {
        VivoAdError error = !ready ? new VivoAdError(StandIn.ERROR_NOT_READY, "ad is not ready")
                : host == null || host.isFinishing() ? new VivoAdError(StandIn.ERROR_NO_ACTIVITY, "activity is not available") : null;
        if (error != null) {
            if (video && mediaListener != null) {
                mediaListener.onVideoError(error);
            } else {
                listener.onAdFailed(error);
            }
            return;
        }
        ready = false;
        FrameLayout[] screen = new FrameLayout[1];
        screen[0] = StandIn.screen(host, 0xFF8E24AA, v -> listener.onAdClick(), StandIn.control(host, "×", v -> {
            handler.removeCallbacksAndMessages(null);
            StandIn.remove(screen[0]);
            listener.onAdClose();
        }));
        StandIn.whenShown(screen[0], () -> {
            listener.onAdShow();
            if (video && mediaListener != null) {
                mediaListener.onVideoStart();
                // No media plays here; completion comes from a fixed timer. The vivo SDK reports
                // completion when its fetched video ends.
                handler.postDelayed(mediaListener::onVideoCompletion, VIDEO_MILLIS);
            }
        });
        host.addContentView(screen[0], new ViewGroup.LayoutParams(-1, -1));
    }
}

/*
 * Stand-in for the vivo ad SDK (not the real SDK): plain placeholder ads that let the adapter run.
 */
package com.vivo.mobilead.video;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vivo.ad.video.VideoAdListener;
import com.vivo.mobilead.unified.base.StandIn;

/**
 * A rewarded video that plays for three seconds and then completes with the reward verified. Its
 * close control ends it: after completion, or early with the position reached.
 */
public class VivoVideoAd {
    static final long VIDEO_MILLIS = 3000;
    private final Activity activity;
    private final VideoAdParams params;
    private final VideoAdListener listener;
    private final Handler handler = StandIn.mainHandler();
    private boolean ready;
    private boolean completed;
    private long startTime;

    public VivoVideoAd(Activity activity, VideoAdParams params, VideoAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.answer(params.getPositionId(), () -> {
            ready = true;
            listener.onAdLoad();
            listener.onVideoCached();
        }, error -> listener.onAdFailed(error.getMsg()));
    }

    public void showAd(Activity host) {
        if (!ready || host == null || host.isFinishing()) {
            listener.onVideoError(!ready ? "video is not ready" : "activity is not available");
            return;
        }
        ready = false;
        completed = false;
        FrameLayout[] screen = new FrameLayout[1];
        screen[0] = StandIn.screen(host, 0xFFD81B60, v -> { }, StandIn.control(host, "×", v -> {
            handler.removeCallbacksAndMessages(null);
            StandIn.remove(screen[0]);
            if (completed) {
                listener.onVideoCloseAfterComplete();
            } else {
                listener.onVideoClose((int) (SystemClock.uptimeMillis() - startTime));
            }
        }));
        StandIn.whenShown(screen[0], () -> {
            startTime = SystemClock.uptimeMillis();
            listener.onVideoStart();
            handler.postDelayed(() -> {
                completed = true;
                listener.onVideoCompletion();
                listener.onRewardVerify();
            }, VIDEO_MILLIS);
        });
        host.addContentView(screen[0], new ViewGroup.LayoutParams(-1, -1));
    }
}

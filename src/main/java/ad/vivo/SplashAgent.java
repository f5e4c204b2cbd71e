/*
 * Loads one vivo unified splash for a code and drives the AdConfig through showing it.
 * onShowRequested runs at the request; markShowing and view placement run on onAdReady; onShow and
 * onClick are passed through. When the splash closes, onOpenSuccess then onFinished run; when it
 * fails, onOpenFail then onFinished run. The view goes to the listener's addAdView when a listener
 * is given, else to AdContext's "splash" container. splashAd and splashConfig hold the current
 * splash so that prepareAd, pause and resume can reach it; a new showSplash replaces both.
 */
package ad.vivo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdContext;
import com.brilavan.ad.common.AdListener;
import com.brilavan.core.app.ActivityHolder;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.view.ViewUtil;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAd;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAdListener;

/**
 * Shows the SDK splash for a code and reports it as VivoNativeAgent reports its splash.
 */
public class SplashAgent {
    /**
     * Null when no splash is pending, and again after one closes or fails.
     */
    private UnifiedVivoSplashAd splashAd;
    /**
     * The config of the latest showSplash, compared by identity in prepareAd.
     */
    private AdConfig splashConfig;

    public void showSplash(String code, final AdConfig config, final AdListener listener) {
        Logger.d("ad-vv", "SplashAgent showSplash code=" + code);
        Activity activity = listener != null ? listener.getActivity() : ActivityHolder.getInstance().getActivity();
        config.onShowRequested();
        splashConfig = config;
        splashAd = new UnifiedVivoSplashAd(activity, new AdParams.Builder(code).build(), new UnifiedVivoSplashAdListener() {
            // Kept so that onAdClose removes exactly the view it placed.
            private View splashView;

            @Override
            public void onAdReady(View view) {
                splashView = view;
                config.markShowing();
                // MATCH_PARENT both ways, so the host or the container gives the splash its whole
                // area.
                view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (listener != null) {
                    listener.addAdView(view, "splash");
                } else {
                    AdContext.getInstance().addAdView(view, "splash");
                }
            }

            @Override
            public void onAdShow() {
                config.onShow();
            }

            @Override
            public void onAdClick() {
                config.onClick();
            }

            @Override
            public void onAdClose() {
                ViewUtil.removeFromParent(splashView);
                splashAd = null;
                // A splash that ran to its close counts as opened: status ends as OPENED, since
                // setClosed is not called here.
                config.onOpenSuccess();
                config.onFinished();
            }

            @Override
            public void onAdFailed(VivoAdError error) {
                Logger.d("ad-vv", "SplashAgent splash fail " + error.getCode() + " " + error.getMsg());
                splashAd = null;
                // The SDK's int code becomes a string by concatenation, and the msg slot is left
                // empty.
                config.onOpenFail("-20", "", error.getCode() + "", error.getMsg());
                config.onFinished();
            }
        });
        // Called only once splashAd and splashConfig are assigned, so every callback finds them
        // set.
        splashAd.loadAd();
    }

    /**
     * Drops a splash still held for this config.
     */
    public void prepareAd(AdConfig config) {
        // Identity check: a request for any other config leaves the current splash alone.
        if (splashAd != null && splashConfig == config) {
            splashAd.destroy();
            splashAd = null;
        }
    }

    public void pause() {
        if (splashAd != null) {
            splashAd.pause();
        }
    }

    public void resume() {
        if (splashAd != null) {
            splashAd.resume();
        }
    }
}

/*
 * Loads vivo native express ads and interstitial video ads for AdConfig requests and keeps them
 * keyed by config id: native views in nativeViews, interstitials in interstitialAds. loadAd may
 * defer the agent's first request, then loadModel sizes the request with getModelSize and hands
 * callbacks to a VivoNativeListener, which reaches back into adjustLayout, showSplash and
 * closeSplash. adjustLayout saves each laid-out size per strategy type, and getModelSize reads
 * that width on later loads. A config id of -1 marks a splash shown straight from onAdReady, which
 * reports static events instead of config callbacks. An interstitial is stored by loadPlaqueVideo
 * and taken out by showPlaqueVideo.
 */
package ad.vivo;

import android.app.Application;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavan.ad.R;
import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdContext;
import com.brilavan.ad.common.AdListener;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.view.ViewUtil;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.ScreenSize;
import com.brilavan.core.common.utils.ScreenUtils;
import com.brilavan.core.common.utils.SpUtils;
import com.brilavan.core.common.utils.ThreadUtils;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import com.brilavan.core.app.ActivityHolder;
import com.brilavan.ad.res.ResourceId;

public class VivoNativeAgent {
    /**
     * Countdown of the splash on screen; showSplash cancels the previous one before replacing it,
     * and closeSplash cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Inflated splash layout currently attached; closeSplash detaches it and sets it to null.
     */
    private ViewGroup splashContainer;
    /**
     * Interstitial video ads by config id: put before loading, and removed on load failure, on
     * show, in prepareAd and in destroy.
     */
    private SparseArray<UnifiedVivoInterstitialAd> interstitialAds = new SparseArray<>();
    /**
     * Loaded native views by config id. onAdReady fills it; prepareAd, destroy and ViewDestroyCallback empty
     * it.
     */
    SparseArray<VivoNativeExpressView> nativeViews = new SparseArray<>();
    /**
     * Express view last passed to adjustLayout; pause and resume act only on it, and
     * ViewDestroyCallback clears it.
     */
    VivoNativeExpressView currentView;
    /**
     * Splash view loaded for a config with id -1, which has no nativeViews slot; closeSplash
     * clears it.
     */
    VivoNativeExpressView splashView;
    /**
     * True until the first loadAd call, the only call that may be deferred.
     */
    private boolean firstLoad = true;
    private boolean videoShown;

    /**
     * Returns the pixel size to request. If the config holds non-zero width and height, they are
     * used as they are. Otherwise the width comes from the one saved by adjustLayout or from the
     * screen, the height comes from the strategy type, and both are written back into the config.
     * E.g. a banner on a 1080x2340 screen with nothing saved gets width min(2340, 1080) * 9 / 10 =
     * 972 and a height of 100 dp in px.
     */
    private ScreenSize getModelSize(final AdConfig config) {
        String strategyType = config.getValue("strategyType");
        // The same fallback key saveWidth and saveHeight use, so a config without a type reads the
        // size saved for one without a type.
        if (TextUtils.isEmpty(strategyType)) {
            strategyType = "yuans";
        }
        int width = 0;
        int height = 0;
        if (!TextUtils.isEmpty(config.getValue("width"))) {
            // A non-numeric value makes Integer.parseInt throw NumberFormatException, which leaves
            // this method and loadModel.
            width = Integer.parseInt(config.getValue("width"));
        }
        if (!TextUtils.isEmpty(config.getValue("height"))) {
            height = Integer.parseInt(config.getValue("height"));
        }
        // If either dimension is missing, both are recomputed, so a config that set only its width
        // loses that width.
        if (width == 0 || height == 0) {
            ScreenSize screenSize = ScreenUtils.getScreenSize(ActivityHolder.getInstance().getApplication());
            // A width saved for this strategy type by an earlier adjustLayout wins over the
            // screen-based defaults below.
            width = SpUtils.getInt(strategyType, "yuansWidth", 0);
            if (TextUtils.equals(strategyType, "banner")) {
                height = DensityUtils.dip2px(ActivityHolder.getInstance().getActivity(), 100.0F);
            } else if (TextUtils.equals(strategyType, "splash")) {
                height = screenSize.getHeight();
            } else {
                // Other types ask for no fixed height, and loadModel then leaves the express
                // height unset.
                height = 0;
            }
            if (width == 0) {
                if (TextUtils.equals(strategyType, "banner")) {
                    // Banner and plaque use 90% of the shorter screen side.
                    width = Math.min(screenSize.getHeight(), screenSize.getWidth()) * 9 / 10;
                } else if (TextUtils.equals(strategyType, "plaque")) {
                    width = Math.min(screenSize.getHeight(), screenSize.getWidth()) * 9 / 10;
                } else if (TextUtils.equals(strategyType, "splash")) {
                    width = screenSize.getWidth();
                } else {
                    width = DensityUtils.dip2px(ActivityHolder.getInstance().getActivity(), 240.0F);
                }
            }

            // Written back so later calls for this config take the fast path and return the same
            // size.
            config.setValue("width", "" + width);
            config.setValue("height", "" + height);
        }
        Logger.debug("ad-vv", "VivoNativeMAgent geModelSize strategyType:" + strategyType + " -- width:" + width + " -- height:" + height);
        return new ScreenSize(width, height);
    }

    /**
     * Builds ad parameters from the config's code and the computed size, converted from px to dp.
     * It then starts a native express load whose callbacks go to a new VivoNativeListener for this
     * agent and config.
     */
    private void loadModel(final AdConfig config) {
        Logger.debug("ad-vv", "VivoNativeMAgent loadModelMsg code:" + config.getCode());
        AdParams.Builder builder = new AdParams.Builder(config.getCode());
        ScreenSize screenSize = getModelSize(config);
        builder.setNativeExpressWidth(DensityUtils.px2dp(ActivityHolder.getInstance().getApplication(), screenSize.getWidth()));
        // A height of zero leaves the height out of the request.
        if (screenSize.getHeight() > 0) {
            builder.setNativeExpressHegiht(DensityUtils.px2dp(ActivityHolder.getInstance().getApplication(), screenSize.getHeight()));
        }
        builder.setVideoPolicy(1);
        UnifiedVivoNativeExpressAd unifiedVivoNativeExpressAd = new UnifiedVivoNativeExpressAd(ActivityHolder.getInstance().getActivity(), builder.build(), new VivoNativeListener(this, config));
        unifiedVivoNativeExpressAd.loadAd();
    }

    /**
     * Depth-first search for the first RelativeLayout whose content description is closeContainer.
     * A RelativeLayout that does not match is not searched into. Returns null when none matches.
     */
    final RelativeLayout findCloseContainer(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof RelativeLayout) {
            	RelativeLayout relativeLayout = (RelativeLayout) view;
                if (TextUtils.equals("closeContainer", relativeLayout.getContentDescription())) {
                    return relativeLayout;
                }
            } else if (view instanceof ViewGroup) {
                RelativeLayout childRL = findCloseContainer((ViewGroup) view);
                if (childRL != null) {
                    return childRL;
                }
            }
        }
        return null;
    }

    /**
     * Records the view as currentView and, for banners, forces a 100 dp container height at once.
     * It then waits for the first layout pass in which the express view's parent is over 1 px in
     * both directions, applies the fixes for splash or plaque, and saves the measured size for
     * getModelSize.
     */
    final void adjustLayout(VivoNativeExpressView vivoNativeExpressView, ViewGroup viewGroup, final AdConfig config) {
        this.currentView = vivoNativeExpressView;
        if (TextUtils.equals(config.getValue("strategyType"), "banner")) {
            ViewGroup.LayoutParams viewLp = viewGroup.getLayoutParams();
            // A container that is not yet attached has no layout params, so full-width,
            // wrap-content ones are made before the height is set.
            if (viewLp == null) {
                viewLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            viewLp.height = DensityUtils.dip2px(ActivityHolder.getInstance().getApplication(), 100.0F);
            viewGroup.setLayoutParams(viewLp);
        }
        vivoNativeExpressView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    View vivoView = (View) vivoNativeExpressView.getParent();
                    // Layout passes before the parent has a real size are ignored, and the
                    // listener stays registered until one arrives.
                    if (vivoView != null && vivoView.getWidth() > 1 && vivoView.getHeight() > 1) {
                        // Unregistered first, so the fixes and the size save run once per
                        // adjustLayout call.
                        vivoNativeExpressView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int parentWidth = vivoView.getWidth();
                        int parentHeight = vivoView.getHeight();
                        if (vivoNativeExpressView.getChildCount() > 0) {
                            View child1 = vivoNativeExpressView.getChildAt(0);
                            if (child1 != null && (child1 instanceof ViewGroup)) {
                                // The ad content is looked for two levels down, as the first child
                                // of the express view's first child.
                                View child = ((ViewGroup) child1).getChildAt(0);
                                if (child != null) {
                                    if (TextUtils.equals(config.getValue("strategyType"), "splash")) {
                                        // A splash is only centred; returning here skips saving
                                        // its size.
                                        centerView(child);
                                        return;
                                    }
                                    if (TextUtils.equals(config.getValue("strategyType"), "plaque")) {
                                        RelativeLayout closeLayout = findCloseContainer(vivoNativeExpressView);
                                        if (closeLayout != null) {
                                            ViewGroup.LayoutParams layoutLp = closeLayout.getLayoutParams();
                                            if (layoutLp instanceof LinearLayout.LayoutParams) {
                                                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) layoutLp;
                                                int ims = AdContext.getInstance().getAdParam(config.getId()).getInt("closeViewSize");
                                                // close button size is kept between 10 and 20 dp, 0 means default
                                                if (ims > 20 || ims == 0) {
                                                    ims = 20;
                                                } else if (ims < 10) {
                                                    ims = 10;
                                                }
                                                int imSize = DensityUtils.dip2px(ActivityHolder.getInstance().getApplication(), ims);
                                                llp.width = imSize;
                                                llp.height = imSize;
                                                llp.gravity = Gravity.CENTER_VERTICAL;
                                            }
                                            // Padding is cleared and the first child is centred,
                                            // even when the close container's params are not
                                            // LinearLayout ones.
                                            closeLayout.setPadding(0, 0, 0, 0);
                                            if (closeLayout.getChildCount() > 0) {
                                                View vImage = closeLayout.getChildAt(0);
                                                // Expects RelativeLayout params on the close icon;
                                                // any other kind throws ClassCastException, which
                                                // the catch below absorbs, so the size is not saved.
                                                RelativeLayout.LayoutParams imageViewLp = (RelativeLayout.LayoutParams) vImage.getLayoutParams();
                                                imageViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
                                            }
                                        }
                                    }
                                    int contentWidth = child.getWidth();
                                    int contentHeight = child.getHeight();
                                    // When the content is smaller than the parent in both
                                    // directions, the saved height becomes the content height plus
                                    // the width gap, capped at the parent height. E.g. parent
                                    // 1000x800 and content 900x500 give min(500 + 100, 800) = 600.
                                    if (parentWidth > contentWidth && parentHeight > contentHeight) {
                                        parentHeight = Math.min(contentHeight + (parentWidth - contentWidth), parentHeight);
                                    }
                                }
                            }
                        }
                        // Saved under the strategy type, or yuans when there is none as in
                        // getModelSize, so the next load of that type asks for this width.
                        saveWidth(TextUtils.isEmpty(config.getValue("strategyType")) ? "yuans" : config.getValue("strategyType"), parentWidth);
                        saveHeight(TextUtils.isEmpty(config.getValue("strategyType")) ? "yuans" : config.getValue("strategyType"), parentHeight);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Stores the height for the type, turning a non-positive value into 180.
     */
    private void saveHeight(String strategyType, int height) {
        if (height <= 0) {
            height = 180;
        }
        SpUtils.putInt(strategyType, "yuansHeight", height);
    }

    /**
     * Stores the width under the key getModelSize reads back, turning a non-positive value into
     * 240.
     */
    private void saveWidth(String strategyType, int width) {
        if (width <= 0) {
            width = 240;
        }
        SpUtils.putInt(strategyType, "yuansWidth", width);
    }

    /**
     * Creates an interstitial video ad for the config's code and maps its callbacks and media
     * events onto the config. It then stores the ad by config id and starts loading, and
     * showPlaqueVideo later takes it out.
     */
    public void loadPlaqueVideo(final AdConfig config) {
        AdParams.Builder builder = new AdParams.Builder(config.getCode());
        AdParams adParams = builder.build();
        UnifiedVivoInterstitialAd ad = new UnifiedVivoInterstitialAd(ActivityHolder.getInstance().getActivity(), adParams, new UnifiedVivoInterstitialAdListener() {
            @Override
            public void onAdClick() {
                Logger.debug("ad-vv", "VivoNativeMAgent video clicked");
                config.onClick();
            }

            @Override
            public void onAdClose() {
                Logger.debug("ad-vv", "VivoNativeMAgent video closed");
                // Open success is reported only when the ad closes, just before setClosed.
                config.onOpenSuccess();
                config.setClosed();
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                Logger.debug("ad-vv", "VivoNativeMAgent video load fail" + vivoAdError.toString());
                // A failed ad is dropped, so showPlaqueVideo reports it missing.
                interstitialAds.remove(config.getId());
                config.reportError("-20", "", "" + vivoAdError.getCode(), vivoAdError.getMsg());
            }

            @Override
            public void onAdReady() {
                Logger.debug("ad-vv", "VivoNativeMAgent video load success");
                config.onLoaded();
                config.setLoadSuccess();
            }

            @Override
            public void onAdShow() {
                Logger.debug("ad-vv", "VivoNativeMAgent video show");
                videoShown = true;
                config.onShow();
            }
        });

        ad.setMediaListener(new MediaListener() {
            @Override
            public void onVideoStart() {
                Logger.debug("ad-vv", "VivoNativeMAgent video Start");
            }

            @Override
            public void onVideoPlay() {
                Logger.debug("ad-vv", "VivoNativeMAgent video Play");
            }

            @Override
            public void onVideoPause() {
                Logger.debug("ad-vv", "VivoNativeMAgent video Pause");
            }

            @Override
            public void onVideoCompletion() {
                Logger.debug("ad-vv", "VivoNativeMAgent video Completion");
            }

            @Override
            public void onVideoError(VivoAdError vivoAdError) {
                Logger.debug("ad-vv", "VivoNativeMAgent video error" + vivoAdError.toString());
                // A playback error ends the show as an open failure followed by setClosed.
                config.onOpenFail("-20", "", "" + vivoAdError.getCode(), vivoAdError.getMsg());
                config.setClosed();
            }

            @Override
            public void onVideoCached() {
            }
        });
        // Stored before loading so a failure callback can remove it; a second load for the same id
        // replaces the earlier ad.
        interstitialAds.put(config.getId(), ad);
        ad.loadVideoAd();
    }

    /**
     * Only currentView is paused; the other stored views are not touched.
     */
    public void pause() {
        if (currentView != null) {
            Logger.debug("ad-vv", "VivoNativeMAgent videoView onPause");
            currentView.pause();
        }
    }

    /**
     * Destroys and removes any native view stored for the config's id and drops its interstitial.
     */
    public void prepareAd(final AdConfig config) {
        VivoNativeExpressView vivoNativeExpressView = nativeViews.get(config.getId());
        if (vivoNativeExpressView != null) {
            vivoNativeExpressView.destroy();
            nativeViews.remove(config.getId());
        }
        if (interstitialAds.get(config.getId()) != null) {
            interstitialAds.remove(config.getId());
        }
    }

    /**
     * Releases every stored native view and interstitial.
     */
    public void destroy() {
        for (int i = 0; i < nativeViews.size(); i++) {
            nativeViews.valueAt(i).destroy();
        }
        // currentView and splashView are left unchanged.
        nativeViews.clear();
        interstitialAds.clear();
    }

    /**
     * Shows a loaded splash view inside an inflated full-screen layout with a skip label and a 4
     * second countdown that closes it. Id -1 takes splashView and reports static events; other ids
     * take their nativeViews entry and go through config callbacks. The container goes to the
     * given listener or, when that is null, to AdContext.
     */
    public void showSplash(final AdConfig config, AdListener listener) {
        VivoNativeExpressView vivoSplashView;
        if (config.getId() == -1) {
            vivoSplashView = splashView;
        } else {
            vivoSplashView = nativeViews.get(config.getId());
        }
        // With no loaded view, id -1 reports a LOADFAIL event and other ids an open failure -19,
        // and nothing is shown.
        if (vivoSplashView == null) {
            if (config.getId() == -1) {
                AdConfig.reportEvent("vivo", AdConfig.AdEvent.LOADFAIL, config.getCode());
            } else {
                config.onOpenFail("-19","VivoNativeExpressView is null","","");
            }
            return;
        }
        Application application = ActivityHolder.getInstance().getApplication();
        // Any earlier splash container is detached and its timer cancelled first, so only one is
        // on screen and only this splash's timer closes it.
        if (this.splashContainer != null) {
            ViewUtil.removeFromParent(this.splashContainer);
            this.countDownTimer.cancel();
        }
        this.splashContainer = (ViewGroup) LayoutInflater.from(application).inflate(R.layout.vivo_splash_portrait, null);

        RatioFrameLayout ratioMediaViewContainer = this.splashContainer.findViewById(R.id.fl_mediaViewContainer);
        final TextView closeView = this.splashContainer.findViewById(ResourceId.close_view);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        // Detached from any earlier parent first, since a view can have only one parent.
        ViewUtil.removeFromParent(vivoSplashView);
        ratioMediaViewContainer.addView(vivoSplashView, lp);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSplash(config);
            }
        });
        // Ticks every 100 ms over 4000 ms, and the label shows the whole seconds left plus one.
        // E.g. 2350 ms left gives 2 + 1 = 3, while 4000 ms or more gives 4, which fails the check
        // and is not shown.
        this.countDownTimer = new CountDownTimer(4000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                if (closeView != null && seconds < 4) {
                    closeView.setVisibility(View.VISIBLE);
                    // The label is the fixed text, a bar, the count and s.
                    closeView.setText("\u8df3\u8fc7|" + (seconds + 1) + "s");
                }
            }

            @Override
            public void onFinish() {
                closeView.setText("\u8df3\u8fc7|0s");
                closeSplash(config);
            }
        };
        // Real ids report the show through the config; id -1 only reports a SELFSHOW event.
        if (config.getId() != -1) {
            config.onShowRequested();
            config.markShowing();
            config.onShow();
        } else {
            AdConfig.reportEvent("vivo", AdConfig.AdEvent.SELFSHOW, config.getCode());
        }
        // adjustLayout makes this view currentView and, for the splash type, centres the ad
        // content after layout.
        adjustLayout(vivoSplashView, this.splashContainer, config);
        this.splashContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.addAdView(this.splashContainer, "splash");
        } else {
            AdContext.getInstance().addAdView(this.splashContainer, "splash");
        }
        // Started only after the container has been handed to its parent.
        this.countDownTimer.start();
    }

    /**
     * Ends the splash: cancels the countdown, then reports open success through the config or, for
     * id -1, LOADSUCC, SHOW and CLOSE events under the config's adAgentName. It also detaches the
     * container, clears splashView and calls onFinished. It is reached from the skip label, the
     * timer's finish and the listener's onAdClose.
     */
    final void closeSplash(AdConfig config) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (config.getId() != -1) {
            config.onOpenSuccess();
        } else {
            AdConfig.reportEvent(config.getValue("adAgentName"), AdConfig.AdEvent.LOADSUCC, config.getCode());
            AdConfig.reportEvent(config.getValue("adAgentName"), AdConfig.AdEvent.SHOW, config.getCode());
            AdConfig.reportEvent(config.getValue("adAgentName"), AdConfig.AdEvent.CLOSE, config.getCode());
        }
        ViewUtil.removeFromParent(this.splashContainer);
        this.splashContainer = null;
        splashView = null;
        config.onFinished();
    }

    /**
     * Any Throwable from the view's resume is printed, not thrown.
     */
    public void resume() {
        if (currentView != null) {
            Logger.debug("ad-vv", "VivoNativeMAgent onResume");
            try {
                currentView.resume();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Centres the view through its params, by gravity in a FrameLayout or a rule in a
     * RelativeLayout; a null view or other kinds of params are left unchanged.
     */
    private void centerView(View view) {
        if (view != null && view.getLayoutParams() != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams fParams = (FrameLayout.LayoutParams) layoutParams;
                fParams.gravity = Gravity.CENTER;
                view.setLayoutParams(fParams);
            } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) layoutParams;
                rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                view.setLayoutParams(rlParams);
            }
        }
    }

    /**
     * Shows a loaded video ad; listener must be non-null. A missing ad and a missing activity both
     * report open fail -18, followed by setClosed.
     */
    public void showPlaqueVideo(final AdConfig config, AdListener listener) {
        Logger.info("ad-vv", "VivoNativeMAgent Open video .paramId=" + config.getId());
        UnifiedVivoInterstitialAd ad = interstitialAds.get(config.getId());
        if (ad == null) {
            config.onOpenFail("-18", "VivoVideoAd is null", "", "");
            config.setClosed();
            return;
        }
        if (listener.getActivity() == null) {
            config.onOpenFail("-18", "VivoVideoAd is null", "", "");
            config.setClosed();
            return;
        }
        // Removed before showing, so each ad is shown at most once and needs a new loadPlaqueVideo.
        interstitialAds.remove(config.getId());
        // Shown in the listener's activity; the callbacks set up in loadPlaqueVideo then report
        // show, click, close and errors.
        ad.showVideoAd(listener.getActivity());
    }

    /**
     * Starts a native load. Only the agent's first call may be deferred, until 3000 ms after the
     * SDK's init time; later calls go straight to loadModel.
     */
    public void loadAd(final AdConfig config) {
        Logger.debug("ad-vv", "VivoNativeMAgent loadMsg adParam:" + config.getId());
        if (!firstLoad) {
            loadModel(config);
            return;
        }
        Logger.info("ad-vv", "VivoNativeMAgent It's the first time to loadAD, delay 5s");
        // Cleared before the timing check, so a first load that is not deferred still uses up the
        // deferral.
        firstLoad = false;
        // the very first load is postponed when the SDK was initialised only moments ago
        long startTime = AdSdk.getInstance().getInitTime();
        long gapTime = System.currentTimeMillis() - startTime;
        // The gap is in milliseconds: a load within 3 s of the SDK start waits out the rest of them.
        // E.g. a gap of 2 posts the load after 2998 ms; a gap of 3000 or more loads at once.
        if (gapTime < 3000 && gapTime > 0) {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.info("ad-vv", "VivoNativeMAgent 5s gone, loadVivoMsgPlaque");
                    loadModel(config);
                }
            }, 3000 - gapTime);
        } else {
            loadModel(config);
        }
    }
}

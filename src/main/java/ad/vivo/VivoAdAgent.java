/*
 * Drives the Vivo SDK's banner, plaque (UnifiedVivoInterstitialAd) and rewarded video ads for the
 * host's AdConfig objects. Each SDK object is kept in a SparseArray keyed by the config id. Plaque
 * and video need a load-then-show order: loadPlaque and loadVideo create and store the SDK object,
 * and showPlaque or showVideo look it up by id and report onOpenFail "-18" when nothing is stored.
 * Banners have no separate load step, because showBanner creates and loads in one go and remembers
 * the view from onAdReady so that closeBanner can take it off screen. SDK callbacks become
 * AdConfig lifecycle calls, and videoCompleted and currentVideoId are shared by every video ad.
 */
package ad.vivo;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdListener;
import com.brilavan.core.common.view.ViewUtil;
import com.brilavan.core.common.utils.Logger;
import com.vivo.ad.video.ActivityBridge;
import com.vivo.ad.video.VideoAdListener;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAd;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;
import com.vivo.mobilead.video.VideoAdParams;
import com.vivo.mobilead.video.VivoVideoAd;
import com.brilavan.core.app.ActivityHolder;

public class VivoAdAgent
{
    /**
     * Entries are added by loadPlaque and removed by closePlaque or when a load fails, so
     * showPlaque finds one only between those points.
     */
    private SparseArray<UnifiedVivoInterstitialAd> plaqueAds = new SparseArray();
    /**
     * The SDK banner object for each config id, which closeBanner destroys and removes.
     */
    private SparseArray<UnifiedVivoBannerAd> bannerAds = new SparseArray();
    /**
     * Holds the view delivered by onAdReady, which closeBanner detaches from its parent.
     */
    private SparseArray<View> bannerViews = new SparseArray();
    /**
     * Back, pause and resume are forwarded here; while it is null those calls do nothing and
     * onBackPressed returns false.
     */
    private ActivityBridge bridge = null;
    private SparseArray<VivoVideoAd> videoAds = new SparseArray();
    /**
     * showVideo resets this, and onRewardVerify or onVideoCompletion sets it. The close callbacks
     * read it to choose between onOpenSuccess and onOpenFail "-17".
     */
    private boolean videoCompleted = false;
    /**
     * Holds the id of the video passed to showAd, or -1 when none is playing. It lets onVideoError
     * tell a failure during playback from one outside it.
     */
    private int currentVideoId = -1;
    /**
     * onAdShow sets this and closeBanner clears it. The banner's onAdClose only closes a banner
     * after it has shown.
     */
    private boolean bannerShown;

    public VivoAdAgent()
    {
    }
    /**
     * adListener must be non-null, since its activity is read while the banner is built. The SDK
     * refreshes the banner every 30 seconds. A banner loaded earlier for the same id is destroyed.
     */
    public void showBanner(final AdConfig paramConfig, AdListener adListener) 
    {
        // The old SDK object is destroyed before bannerAds.put below overwrites the only reference
        // to it.
        if (bannerAds.get(paramConfig.getId()) != null)
            bannerAds.get(paramConfig.getId()).destroy();
        AdParams.Builder builder = 
            new AdParams.Builder(paramConfig.getCode());
        builder.setRefreshIntervalSeconds(30);

        final UnifiedVivoBannerAd bannerAd = new UnifiedVivoBannerAd(adListener.getActivity(),
                                                                     builder.build(), new UnifiedVivoBannerAdListener()
            {
                public void onAdClick()
                {
                    Logger.d("ad-vv", "VivoAgent Banner clicked");
                    if (paramConfig != null)
                        paramConfig.onClick(); 
                }

                public void onAdClose()
                {
                    Logger.d("ad-vv", "VivoAgent Banner closed");
                    // closeBanner runs only when onAdReady has stored a view and onAdShow has run.
                    // It then detaches the view, destroys the SDK object and clears bannerShown.
                    if ((bannerViews.get(paramConfig.getId()) != null) && (VivoAdAgent.this.bannerShown))
                        VivoAdAgent.this.closeBanner(paramConfig); 
                }

                public void onAdFailed(VivoAdError paramVivoAdError)
                {
                    Logger.d("ad-vv", "VivoAgent banner load fail::" + paramVivoAdError);
                    if (paramConfig != null)
                        paramConfig.onOpenFail(String.valueOf(-20), "", paramVivoAdError.getCode() + "", paramVivoAdError.getMsg()); 
                }

                public void onAdReady(View paramView)
                {
                    Logger.d("ad-vv", "VivoAgent Banner load success");
                    // The view is stored before it is handed over, so that closeBanner can detach
                    // it even if the listener later drops its own reference.
                    VivoAdAgent.this.bannerViews.put(paramConfig.getId(), paramView);
                    if (adListener != null)
                    {
                        // The banner keeps its own size and sits bottom-centre.
                        FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        localLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        paramView.setLayoutParams(localLayoutParams);
                        // The view is handed to the listener under the type tag "natBanner".
                        adListener.addAdView(paramView, "natBanner");
                    }
                }

                public void onAdShow()
                {
                    Logger.d("ad-vv", "VivoAgent banner opened");
                    // This flag lets onAdClose take the closeBanner path.
                    VivoAdAgent.this.bannerShown = true;
                    if (paramConfig != null)
                    {
                        paramConfig.onShow();
                        paramConfig.onOpenSuccess();
                    }
                }
            }
        );
        // The banner is stored before loadAd, so a repeat showBanner or a closeBanner for the same
        // id finds it.
        bannerAds.put(paramConfig.getId(), bannerAd);
        bannerAd.loadAd();
    }
    /**
     * Returns true only when a bridge exists and it reports that it consumed the back press.
     */
    public boolean onBackPressed() {
        return (this.bridge != null) && (this.bridge.onBackPressed());
    }
    public void onPause() {
        if (this.bridge != null) {
            this.bridge.onPause();
        }
    }
    /**
     * Removes the view from the map and its parent, then marks the config closed. The SDK banner
     * is destroyed and dropped, and bannerShown cleared, even when no view is stored.
     */
    public void closeBanner(AdConfig paramConfig) 
    {
        if (bannerViews.get(paramConfig.getId()) != null) 
        {
            View ad = bannerViews.get(paramConfig.getId());
            bannerViews.remove(paramConfig.getId());
            ViewUtil.removeFromParent(ad);
            if (paramConfig != null)
                paramConfig.setClosed();
        }
        if (bannerAds.get(paramConfig.getId()) != null) 
        {
            bannerAds.get(paramConfig.getId()).destroy();
            bannerAds.remove(paramConfig.getId());
        }
        bannerShown = false;
    }

    public void showVideo(AdConfig paramConfig, AdListener adListener) 
    {
        // The reward flag is cleared first, so that a reward earned by an earlier video does not
        // count as success for this one.
        videoCompleted = false;
        Logger.log("ad-vv", "VivoAgent Open video .paramId=" + paramConfig.getId());
        // loadVideo stores the entry as soon as it starts loading, so an entry can be found here
        // before its onAdLoad has fired.
        VivoVideoAd ad = this.videoAds.get(paramConfig.getId());
        if (ad != null) 
        {
            // The id is recorded before showAd, so an onVideoError during playback is reported as
            // an open failure and closes the config.
            this.currentVideoId = paramConfig.getId();
            ad.showAd(adListener.getActivity());
        }
        else 
        {
            // When no ad is stored, the attempt fails with "-18" and the config is closed at once,
            // so the host does not wait for callbacks.
            this.bridge = null;
            paramConfig.onOpenFail("-18", "VivoVideoAd is null", "", "");
            paramConfig.setClosed();

        }
    }
    public void onResume() {
        if (this.bridge != null)
            this.bridge.onResume(); 
    }
    /**
     * This agent does no work here; VivoAdManager.prepareAd calls it along with the other agents.
     */
    public void prepareAd(AdConfig paramConfig) {
    }
    /**
     * Closing a plaque reports onOpenSuccess, then setClosed, and drops the stored ad. A later
     * showPlaque reports "-18" until loadPlaque runs again.
     */
    public void closePlaque(AdConfig paramConfig) {
        if(paramConfig!=null){
            paramConfig.onOpenSuccess();
            paramConfig.setClosed();
            this.plaqueAds.remove(paramConfig.getId());
        }
    }
    /**
     * The config is marked loaded at once because the real SDK request happens in showBanner.
     */
    public void loadBanner(AdConfig paramConfig) {
        paramConfig.setLoadSuccess();
    }
    /**
     * The plaque is built on the ActivityHolder activity, because no AdListener is available at
     * load time.
     */
    public void loadPlaque(final AdConfig paramConfig)
    {
        String str = paramConfig.getCode();
        AdParams.Builder localBuilder = new AdParams.Builder(str);
        UnifiedVivoInterstitialAd localAd = new UnifiedVivoInterstitialAd(ActivityHolder.getInstance().getActivity(),
                                                                           localBuilder.build(), new UnifiedVivoInterstitialAdListener()
            {
                public void onAdClick()
                {
                    Logger.d("ad-vv", "VivoAgent plaque clicked");
                    if (paramConfig != null)
                        paramConfig.onClick();
                }

                public void onAdClose()
                {
                    Logger.d("ad-vv", "VivoAgent plaque closed");
                    if (paramConfig != null)
                        VivoAdAgent.this.closePlaque(paramConfig);
                }

                public void onAdFailed(VivoAdError paramVivoAdError)
                {
                    Logger.d("ad-vv", "VivoAgent plaque load fail" + paramVivoAdError.toString());
                    if (paramConfig != null)
                    {
                        // This failure is reported with reportError rather than onOpenFail because
                        // it happens during loading. The entry is then removed, so showPlaque
                        // fails with "-18".
                        paramConfig.reportError(-20 + "", "", paramVivoAdError.getCode() + "", paramVivoAdError.getMsg());
                        VivoAdAgent.this.plaqueAds.remove(paramConfig.getId());
                    }
                }

                public void onAdReady()
                {
                    Logger.d("ad-vv", "VivoAgent plaque load success hasCache");
                    if (paramConfig != null)
                    {
                        paramConfig.onLoaded();
                        paramConfig.setLoadSuccess();
                    }
                }

                public void onAdShow()
                {
                    Logger.d("ad-vv", "VivoAgent Plaque show");
                    if (paramConfig != null)
                        paramConfig.onShow();
                }
            }
        );
        localAd.loadAd();
        // The ad is stored under the config id, which is where showPlaque looks it up.
        plaqueAds.put(paramConfig.getId(), localAd);
    }

    /**
     * The SDK object is built on the ActivityHolder activity. Its listener reports load problems
     * with reportError and code "-5", and it settles success or failure of the show when the video
     * closes.
     */
    public void loadVideo(final AdConfig paramConfig) 
    {
        VideoAdParams.Builder localBuilder = new VideoAdParams.Builder(paramConfig.getCode());
        VivoVideoAd vad = new VivoVideoAd(ActivityHolder.getInstance().getActivity(), localBuilder.build(), new VideoAdListener()
            {
                public void onAdFailed(String msg)
                {
                    Logger.d("ad-vv", "VivoAgent Video load fail,msg=" + msg + ", paramId=" + paramConfig.getId());
                    // The SDK message fills both the second and the fourth argument.
                    paramConfig.reportError("-5", msg, "", msg);
                }

                public void onAdLoad()
                {
                    Logger.d("ad-vv", "VivoAgent Video load success.paramId=" + paramConfig.getId());
                    paramConfig.onLoaded();
                    paramConfig.setLoadSuccess();
                }

                public void onFrequency()
                {
                    Logger.d("ad-vv", "VivoAgent Video load frequency  adParam.paramId=" + paramConfig.getId());
                    paramConfig.reportError("-5", "Video load frequency");
                }

                public void onNetError(String errorMsg)
                {
                    Logger.d("ad-vv", "VivoAgent Video net error.errorMsg=" + errorMsg + "  paramId=" + paramConfig.getId());
                    paramConfig.reportError("-5", "Video net error.errorMsg=" + errorMsg, "", errorMsg);
                }

                public void onRequestLimit()
                {
                    Logger.d("VivoAgent", "Video onRequestLimit");
                    paramConfig.reportError("-5", "Video request limit");
                }

                public void onRewardVerify()
                {
                    Logger.d("ad-vv", "VivoAgent Video onRewardVerify");
                    // This is one of two callbacks that mark the video as rewarded;
                    // onVideoCompletion is the other.
                    VivoAdAgent.this.videoCompleted = true;
                }

                public void onVideoCached()
                {
                    Logger.d("VivoAgent", "Video onVideoCached");
                }

                public void onVideoClose(int code)
                {
                    Logger.d("ad-vv", "VivoAgent Video closed. i=" + code + "  paramId=" + paramConfig.getId() + " isVideoComplete:" + videoCompleted);
                    // The playing id is cleared first, so a later onVideoError for this config
                    // goes to reportError. The outcome then depends on videoCompleted. For
                    // example, closing before onRewardVerify or onVideoCompletion gives onOpenFail
                    // "-17", and setClosed follows in either case.
                    VivoAdAgent.this.currentVideoId = -1;
                    if (videoCompleted)
                        paramConfig.onOpenSuccess();
                    else
                        paramConfig.onOpenFail("-17", "The video didn't finish", "", "");
                    paramConfig.setClosed();
                }

                public void onVideoCloseAfterComplete()
                {
                    Logger.d("ad-vv", "VivoAgent Video closed after complete.paramId=" + paramConfig.getId());
                    // This callback has the same outcome rules as onVideoClose.
                    VivoAdAgent.this.currentVideoId = -1;

                    if (videoCompleted)
                        paramConfig.onOpenSuccess();
                    else
                        paramConfig.onOpenFail("-17", "The video didn't finish", "", "");
                    paramConfig.setClosed();
                }

                public void onVideoCompletion()
                {
                    VivoAdAgent.this.videoCompleted = true;
                    Logger.d("ad-vv", "VivoAgent Video completed.paramId=" + paramConfig.getId());
                }

                public void onVideoError(String errorMsg)
                {
                    Logger.d("ad-vv", "VivoAgent Video play fail. errorMsg=" + errorMsg + ", paramId=" + paramConfig.getId());
                    // When this config is the one being shown, the error ends the show with
                    // onOpenFail and setClosed. Otherwise it is only reported as an error.
                    if (VivoAdAgent.this.currentVideoId == paramConfig.getId())
                    {
                        VivoAdAgent.this.currentVideoId = -1;
                        paramConfig.onOpenFail("-5", errorMsg, "", errorMsg);
                        paramConfig.setClosed();
                    }
                    else
                    {
                        paramConfig.reportError("-5", errorMsg, "", errorMsg);
                    }
                }

                public void onVideoStart()
                {
                    Logger.d("ad-vv", "VivoAgent Video  onVideoStart");
                    // onShow is reported when playback starts, not when the ad loads.
                    paramConfig.onShow();
                }
            }
        );
        vad.loadAd();
        // The ad is stored under the config id after loadAd, for showVideo to find.
        videoAds.put(paramConfig.getId(), vad);
    }
    
    public void showPlaque(AdConfig paramConfig) 
    {
        // The lookup needs a prior loadPlaque that has not since failed or been closed.
        UnifiedVivoInterstitialAd ad = plaqueAds.get(paramConfig.getId());
        if (ad != null) {
            ad.showAd();
        } else if (paramConfig != null) {
            paramConfig.onOpenFail("-18", "UnifiedVivoInterstitialAd is null", "", "");
        }
    }
}

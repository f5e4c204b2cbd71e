/*
 * Singleton front end that routes host ad requests by AdConfig type to the Vivo agents:
 * VivoAdAgent for banner, plaque and video, VivoIconAgent for icons, SplashAgent for splash, and
 * two VivoNativeAgent instances for native formats. initialize must run before the other methods,
 * because it creates the agents, hooks activity lifecycle events for the ActivityHolder activity
 * and sets the AdSdk init callback. Until AdSdk reports that it is initialized, loadAd queues
 * configs in pendingAds and the init methods keep one config in pendingAd, and onInitialized
 * replays both. openAd and closeAd dispatch on the same type strings, and types with no case are
 * ignored.
 */
package ad.vivo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdContext;
import com.brilavan.ad.common.AdListener;
import com.brilavan.ad.common.SdkInfo;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.app.ActivityHolder;

import java.util.HashMap;
import java.util.Map;

public class VivoAdManager {
    /**
     * The instance is created lazily by getInstance.
     */
    private static VivoAdManager instance;
    private VivoAdAgent adAgent;
    private SplashAgent splashAgent;
    private VivoNativeAgent messageAgent;
    public static String TAG = "VivoAdManager";
    private VivoNativeAgent nativeSplashAgent;
    private VivoIconAgent iconAgent;
    /**
     * Holds the one config queued by initSplash or initAd; a later call replaces it.
     */
    private AdConfig pendingAd;
    /**
     * Configs queued by loadAd before SDK init, keyed by code.
     */
    private Map<String, AdConfig> pendingAds = new HashMap<>();

    public static VivoAdManager getInstance() {
        if (instance == null) {
            instance = new VivoAdManager();
        }
        return instance;
    }

    /**
     * Every agent field must be set by initialize first.
     */
    public void prepareAd(AdConfig adParam) {
        adAgent.prepareAd(adParam);
        splashAgent.prepareAd(adParam);
        messageAgent.prepareAd(adParam);
        nativeSplashAgent.prepareAd(adParam);
        iconAgent.prepareAd(adParam);
    }

    /**
     * A null type throws NullPointerException from the string switch, and unknown types do
     * nothing.
     */
    public void openAd(AdConfig paramConfig, AdListener adListener) {
        String str = paramConfig.getType();
        Log.i("ad-vv", TAG + " openAD type " + str + ",openType=" + paramConfig.getOpenType());
        switch (str) {
            case "banner":
                adAgent.showBanner(paramConfig, adListener);
                break;
            case "plaque":
                adAgent.showPlaque(paramConfig);
                break;
            case "plaqueVideo":
                nativeSplashAgent.showPlaqueVideo(paramConfig, adListener);
                break;
            case "icon":
                iconAgent.showIcon(paramConfig, adListener);
                break;
            case "natSplash":
                nativeSplashAgent.showSplash(paramConfig, adListener);
                break;
            case "video":
                adAgent.showVideo(paramConfig, adListener);
                break;
            case "splash":
                // Splash takes the code as a separate argument along with the config.
                splashAgent.showSplash(paramConfig.getCode(), paramConfig, adListener);
                break;
            default:
                break;
        }
    }
    /**
     * When the SDK is already initialized this returns without showing anything. Otherwise the
     * config is tagged with strategyType "splash" and replayed by onInitialized.
     */
    public void initSplash(AdConfig paramConfig, String paramString) {
        if (AdSdk.getInstance().isInitialized()) {
            return;
        }
        pendingAd = paramConfig;
        paramConfig.setValue("strategyType", "splash");
        AdSdk.getInstance().init(AdContext.getInstance().getApplication(), paramConfig.getAppId());
    }
    /**
     * Starts the SDK only; nothing is queued, so nothing is shown when init completes.
     */
    public void initFromInfo(SdkInfo adInfo) {
        if (AdSdk.getInstance().isInitialized()) {
            return;
        }
        String appId = adInfo.getAppId();
        AdSdk.getInstance().init(AdContext.getInstance().getApplication(), appId);
    }
    /**
     * Builds a config with id "-1" and strategyType "splash" from the arguments. If the SDK is not
     * ready, it becomes pendingAd; if it is ready, type "splash" shows right away and any other
     * type is loaded through nativeSplashAgent, which is created here when still null.
     */
    public void initAd(String codeId, String appId, String appKey,String type) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("code", codeId);
        paramMap.put("appid", appId);
        paramMap.put("appkey", appKey);
        paramMap.put("type", type);
        paramMap.put("strategyType", "splash");
        paramMap.put("id", "-1");
        AdConfig paramConfig = new AdConfig(paramMap);
        if (!AdSdk.getInstance().isInitialized()) {
            pendingAd = paramConfig;
            AdSdk.getInstance().init(AdContext.getInstance().getApplication(), appId);
        } else {
            if(type.equals("splash")){
                splashAgent.showSplash(codeId, paramConfig, (AdListener)null);
            }
            else {
                if (nativeSplashAgent == null) {
                    nativeSplashAgent = new VivoNativeAgent();
                }
                nativeSplashAgent.loadAd(paramConfig);
            }
        }
    }

    /**
     * Only icon, plaque and banner close here; other types fall through the switch.
     */
    public void closeAd(AdConfig paramConfig) {
        String str = paramConfig.getType();
        Log.i("ad-vv", TAG + " Close type " + str + ",openType=" + paramConfig.getOpenType());
        switch (str){
            case "icon":
                iconAgent.closeIcon(paramConfig);
                break;
            case "plaque":
                adAgent.closePlaque(paramConfig);
                break;
            case "banner":
                adAgent.closeBanner(paramConfig);
                break;
        }
    }

    /**
     * Creates every agent and then registers the callbacks. It always returns true.
     */
    public boolean initialize() {
        adAgent = new VivoAdAgent();
        messageAgent = new VivoNativeAgent();
        nativeSplashAgent = new VivoNativeAgent();
        iconAgent = new VivoIconAgent();
        splashAgent = new SplashAgent();
        ActivityHolder.getInstance().getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // Each handler compares against the ActivityHolder activity, so lifecycle events
                // from other activities do not reach the agents.
                if (ActivityHolder.getInstance().getActivity() == activity) {
                    VivoAdManager.this.onActivityDestroyed();
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                if (ActivityHolder.getInstance().getActivity() == activity) {
                    VivoAdManager.this.onActivityPaused();
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                if (ActivityHolder.getInstance().getActivity() == activity) {
                    VivoAdManager.this.onActivityResumed();
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }
        });
        AdSdk.getInstance().setInitCallback(new AdSdk.InitCallback() {
            @Override
            public void onInitialized() {
                // The queued config follows the same split as initAd: "splash" goes to
                // splashAgent, and anything else is loaded by nativeSplashAgent. It is cleared
                // afterwards so it runs only once.
                if (VivoAdManager.this.pendingAd != null) {
                    if (TextUtils.equals(VivoAdManager.this.pendingAd.getType(),"splash")) {
                        VivoAdManager.this.splashAgent.showSplash(VivoAdManager.this.pendingAd.getCode(), VivoAdManager.this.pendingAd, (AdListener)null);
                    } else {
                        VivoAdManager.this.nativeSplashAgent.loadAd(VivoAdManager.this.pendingAd);
                    }
                    VivoAdManager.this.pendingAd = null;
                }

                // Each queued config goes back through loadAd, which now takes the initialized
                // branch. The map is cleared after the loop.
                for (Map.Entry<String, AdConfig> stringAdConfigEntry : VivoAdManager.this.pendingAds.entrySet()) {
                    AdConfig adConfig = stringAdConfigEntry.getValue();
                    if (adConfig != null) {
                        VivoAdManager.this.loadAd(adConfig);
                    }
                }
                VivoAdManager.this.pendingAds.clear();
            }
        });
        return true;
    }

    public void loadAd(AdConfig paramConfig) {
        if (paramConfig == null) {
            return;
        }
        // SDK not ready yet: queue the request until the init callback fires
        if (!AdSdk.getInstance().isInitialized()) {
            Log.i("ad-vv", TAG + " add type " + paramConfig.getType());
            // Because the key is the code, two configs with the same code leave only the later one
            // queued.
            pendingAds.put(paramConfig.getCode(), paramConfig);
            return;
        }
        String adType = paramConfig.getType();
        Log.i("ad-vv", TAG + " loadAD type " + adType);
        switch(adType){
            case "banner":
                adAgent.loadBanner(paramConfig);
                break;
            case "msg":
            case "natPlaque":
            case "natBanner":
                messageAgent.loadAd(paramConfig);
                break;
            case "natSplash":
                nativeSplashAgent.loadAd(paramConfig);
                break;
            // "yuans" is loaded by the same agent as "natSplash".
            case "yuans":
                nativeSplashAgent.loadAd(paramConfig);
                break;
            case "plaque":
                adAgent.loadPlaque(paramConfig);
                break;
            case "icon":
                iconAgent.loadIcon(paramConfig);
                break;
            case "natVideo":
                // "natVideo" is accepted but starts no load.
                break;
            case "plaqueVideo":
                nativeSplashAgent.loadPlaqueVideo(paramConfig);
                break;
            case "video":
                adAgent.loadVideo(paramConfig);
                break;
            case "splash":
                // Splash is marked loaded without a request; showing happens in openAd.
                paramConfig.setLoadSuccess();
                break;
        }
    }

    public boolean isBackHandled() {
        // Only VivoAdAgent's bridge is asked about the back press.
        return adAgent.onBackPressed();
    }

    public void onActivityDestroyed() {
        // On destroy, only the message agent and the icons are torn down.
        messageAgent.destroy();
        iconAgent.destroyIcons();
    }
    /**
     * Called only for the ActivityHolder activity; onActivityResumed mirrors this order.
     */
    public void onActivityPaused() {
        Logger.d("ad-vv", TAG + " splashPause");
        adAgent.onPause();
        splashAgent.pause();
        messageAgent.pause();
        nativeSplashAgent.pause();
    }
    public void onActivityResumed() {
        Logger.d("ad-vv", TAG + " splashResume");
        adAgent.onResume();
        splashAgent.resume();
        messageAgent.resume();
        nativeSplashAgent.resume();
    }

}

/*
 * Wraps VivoAdSdk.init in a lazily made singleton that records success: onSuccess stamps initTime,
 * sets initialized and calls the InitCallback, if one is set. The callback must be set before the
 * SDK succeeds, since setInitCallback only stores it and a past success is never replayed. A
 * failure is only logged and leaves initialized false.
 */
package ad.vivo;

import android.app.Application;
import android.text.TextUtils;

import com.brilavan.core.common.utils.Logger;
import com.vivo.mobilead.manager.VivoAdSdk;
import com.vivo.mobilead.unified.base.VivoAdError;

/**
 * Starts the vivo SDK once per app id and tells the InitCallback when it is up. The init time is
 * kept for the native agent's first load.
 */
public class AdSdk {
    private static AdSdk instance;
    private boolean initialized;
    /**
     * Wall-clock milliseconds at init success; 0 until then.
     */
    private long initTime;
    private InitCallback initCallback;

    public interface InitCallback {
        void onInitialized();
    }

    public static AdSdk getInstance() {
        if (instance == null) {
            instance = new AdSdk();
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public long getInitTime() {
        return initTime;
    }

    public void setInitCallback(InitCallback initCallback) {
        this.initCallback = initCallback;
    }

    /**
     * An empty app id does not start the SDK.
     */
    public void init(Application application, String appId) {
        // TextUtils.isEmpty also treats null as empty, and neither case ever calls the callback.
        if (TextUtils.isEmpty(appId)) {
            Logger.e("ad-vv", "AdSdk init skipped: app id is empty");
            return;
        }
        VivoAdSdk.init(application, appId, new VivoAdSdk.InitListener() {
            @Override
            public void onSuccess() {
                Logger.i("ad-vv", "AdSdk initialized");
                initTime = System.currentTimeMillis();
                initialized = true;
                // With no callback set, the success is only recorded in the fields.
                if (initCallback != null) {
                    initCallback.onInitialized();
                }
            }

            @Override
            public void onFailed(VivoAdError error) {
                Logger.e("ad-vv", "AdSdk init failed: " + error.getCode() + " " + error.getMsg());
            }
        });
    }
}

/*
 * Manages Vivo floating icon ads, storing the SDK object for each AdConfig id in iconAds. Once an
 * icon has loaded, iconReady blocks further loads, and loadIcon parks the latest config in
 * pendingAd until closeIcon destroys the current icon and replays it. showIcon reads position and
 * size from the config and asks the SDK to show the icon at x, y. iconShown decides whether an SDK
 * failure becomes an open failure that closes the config or just a load error.
 */
package ad.vivo;

import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdListener;
import com.brilavan.core.common.utils.Logger;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAd;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAdListener;
import com.brilavan.core.app.ActivityHolder;

public class VivoIconAgent
{
    private SparseArray<UnifiedVivoFloatIconAd> iconAds = new SparseArray();
    private AdConfig pendingAd;
    /**
     * Set by showIcon just before showAd and cleared by the icon's onAdClose.
     */
    private boolean iconShown;
    /**
     * Starts true and turns false on onAdReady; closeIcon, destroyIcons and a failure after
     * showing set it back. While it is false, loadIcon keeps the config as pendingAd, which
     * closeIcon loads afterwards.
     */
    private boolean iconReady = true;
    
    public VivoIconAgent()
    {
    }
    
    /**
     * While blocked, only the latest config is kept, so an earlier parked config is dropped.
     */
    public void loadIcon(final AdConfig paramConfig) 
    {
        if (!iconReady){
            pendingAd = paramConfig;
            return;
        }
        AdParams params = new AdParams.Builder(paramConfig.getCode()).build();
        UnifiedVivoFloatIconAd iconAd = new UnifiedVivoFloatIconAd(ActivityHolder.getInstance().getActivity(),
                                                                   params, new UnifiedVivoFloatIconAdListener()
            {
                public void onAdClick()
                {
                    Logger.d("ad-vv", "VivoIconAgent iconad onAdClick");
                    paramConfig.onClick();
                }
                
                public void onAdClose()
                {
                    Logger.d("ad-vv", "VivoIconAgent iconad onAdClose");
                    // The flag is cleared before closeIcon, so a later failure is not treated as a
                    // failed show.
                    iconShown = false;
                    closeIcon(paramConfig);
                }
                
                public void onAdFailed(VivoAdError paramVivoAdError)
                {
                    Logger.d("ad-vv", "VivoIconAgent iconad onAdFailed code =" + paramVivoAdError.getCode() + " msg = " + paramVivoAdError.getMsg());
                    // The entry is removed first, so showIcon reports "iconAd == null" after any
                    // failure.
                    iconAds.remove(paramConfig.getId());
                    if (iconShown) 
                    {
                        paramConfig.onOpenFail(paramVivoAdError.getCode() + "", paramVivoAdError.getMsg(), "", "");
                        paramConfig.setClosed();
                        iconReady = true;
                    }
                    else
                        paramConfig.reportError(paramVivoAdError.getCode() + "", paramVivoAdError.getMsg());
                }
                
                public void onAdReady()
                {
                    Logger.d("ad-vv", "VivoIconAgent Video load success.paramId=" + paramConfig.getId());
                    // Clearing iconReady here makes later loadIcon calls park in pendingAd.
                    iconReady = false;
                    paramConfig.onLoaded();
                    paramConfig.setLoadSuccess();
                }
                
                public void onAdShow()
                {
                    Logger.d("ad-vv", "VivoIconAgent iconad onAdShow");
                    paramConfig.onShow();
                    // An icon counts as opened successfully as soon as the SDK shows it.
                    paramConfig.onOpenSuccess();
                }
            }
        );
        iconAds.put(paramConfig.getId(), iconAd);
        iconAd.loadAd();
    }
    
    public void showIcon(AdConfig paramConfig, AdListener adListener) 
    {
        // The checks run in order (listener, then its activity, then the stored icon), and each
        // failure reports onOpenFail "-10".
        UnifiedVivoFloatIconAd adView = iconAds.get(paramConfig.getId());
        if (adListener == null) {
            paramConfig.onOpenFail("-10", "container == null", "", "");
        } else if (adListener.getActivity() == null) {
            paramConfig.onOpenFail("-10", "container.getActivity() == null", "", "");
        } else if (adView == null) {
            paramConfig.onOpenFail("-10", "iconAd == null", "", "");
        } else {

            String wstr = paramConfig.getValue("width");
            // An empty value leaves WRAP_CONTENT (-2), and a non-numeric value throws
            // NumberFormatException. For example, x "" and y "300" give showAd(activity, -2, 300).
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (wstr.length() > 0)
                width = Integer.parseInt(wstr);
            String hstr = paramConfig.getValue("height");
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (hstr.length() > 0)
                height = Integer.parseInt(hstr);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            String xstr = paramConfig.getValue("x");
            int xi = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (xstr.length() > 0)
                xi = Integer.parseInt(xstr);
            String ystr = paramConfig.getValue("y");
            int yi = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (ystr.length() > 0)
                yi = Integer.parseInt(ystr);

            params.setMargins(xi, yi, -1, -1);

            Logger.d("ad-vv", "VivoIconAgent iconad open " + paramConfig.getType() + " ,x=" + xi  + ",y=" +yi +  ",width=" + width + ",height=" + height);
            // The flag is set before showAd, so a failure during showing goes through onOpenFail
            // and setClosed.
            iconShown = true;

            adView.showAd(adListener.getActivity(),xi,yi);

        }
    }
    
    public void closeIcon(AdConfig config) 
    {
        UnifiedVivoFloatIconAd iconAd = iconAds.get(config.getId());
        if (iconAd == null) {
            // With no stored icon, onOpenFail is reported but setClosed is not called and
            // iconReady is left unchanged.
            config.onOpenFail("-10", "iconAd == null", "", "");
        } else {
            config.setClosed();
            iconAd.destroy();
            iconAds.remove(config.getId());
            // Unblocking comes before the replay so loadIcon really loads. For example: A becomes
            // ready, B is parked, then closing A loads B.
            iconReady = true;
            if (pendingAd != null) {
                AdConfig paramConfig = pendingAd;
                pendingAd = null;
                loadIcon(paramConfig);
            }
        }
    }

    public void prepareAd(AdConfig paramConfig) {
    }

    /**
     * Destroys every stored icon and empties the map, so showIcon then reports "iconAd == null" and
     * the next loadIcon loads again.
     */
    public void destroyIcons()
    {
        for (int i = 0; i < iconAds.size(); i++) {
            UnifiedVivoFloatIconAd ad = iconAds.valueAt(i);
            if (ad != null)
                ad.destroy(); 
        } 
        iconAds.clear();
        iconReady = true;
    }
}

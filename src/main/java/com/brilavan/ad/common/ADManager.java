/*
 * Lazily made singleton with one action, closeBanner, which finds every BaseAdView under
 * AdContext's "banner" container and calls closeAd on each.
 */
package com.brilavan.ad.common;

import com.brilavan.ad.widget.BaseAdView;

import java.util.ArrayList;
import java.util.List;

public class ADManager {
    private static ADManager instance;

    public static ADManager getInstance() {
        if (instance == null) {
            instance = new ADManager();
        }
        return instance;
    }

    /**
     * Closes the ad views in the banner container.
     */
    public void closeBanner() {
        // Collected before any close, so views leaving the container during closeAd do not upset
        // the walk; getContainer creates the container if the held activity has none.
        List<BaseAdView> banners = new ArrayList<>();
        AdContext.findAdViews(AdContext.getInstance().getContainer("banner"), banners);
        for (BaseAdView banner : banners) {
            banner.closeAd();
        }
    }
}

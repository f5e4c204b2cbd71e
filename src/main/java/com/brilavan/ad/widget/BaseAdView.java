/*
 * Holds one native ad in a FrameLayout. The constructor keeps the NativeAd, takes its config from
 * getAdParam and then calls createView, which subclasses override to build their content. Later
 * calls replace or use that config: showAd swaps it, attachAdView hands the view to the host
 * listener or to AdContext, and closeAd detaches the view and closes whatever config is current
 * then. Subclasses reach the ad's logo and images through setGGLogo and getImageUrl.
 */
package com.brilavan.ad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdContext;
import com.brilavan.ad.common.AdListener;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.res.ResourceDrawable;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.view.ViewUtil;

/**
 * A view that shows one NativeAd. The constructor builds it through createView(); showAd puts it
 * on screen and closeAd takes it off and closes its config.
 */
public class BaseAdView extends FrameLayout {
    protected NativeAd nativeAd;
    protected AdConfig adConfig;
    protected Bitmap iconBitmap;
    protected Bitmap imageBitmap;

    public BaseAdView(Context context, NativeAd nativeAd) {
        super(context);
        this.nativeAd = nativeAd;
        // nativeAd must be non-null, because getAdParam is called on it before anything else runs.
        this.adConfig = nativeAd.getAdParam();
        // createView runs inside the superclass constructor, so a subclass override runs before
        // the subclass's own field initialisers. It can use nativeAd and adConfig, which are
        // already set, but not the subclass's own fields.
        createView();
    }

    protected void createView() {
    }

    public AdConfig getAdParam() {
        return adConfig;
    }

    /**
     * The base version only replaces the config taken from the ad. A later closeAd calls setClosed
     * on this new config, not on the ad's original one.
     */
    public void showAd(AdConfig adConfig, AdListener listener) {
        this.adConfig = adConfig;
    }

    /**
     * Gives this view to the host's listener, or to AdContext's container for the type when there
     * is no listener.
     */
    protected void attachAdView(AdListener listener, String type) {
        if (listener != null) {
            listener.addAdView(this, type);
        } else {
            AdContext.getInstance().addAdView(this, type);
        }
    }

    public void closeAd() {
        // The view is detached before the config is marked closed. removeFromParent does nothing
        // for a view that has no parent, so a second closeAd does not fail on the detach step.
        ViewUtil.removeFromParent(this);
        if (adConfig != null) {
            adConfig.setClosed();
        }
    }

    public void onAdClick() {
        // With no config the id part of the message is empty instead of throwing.
        Logger.d("BaseAdView", "onAdClick id=" + (adConfig == null ? "" : adConfig.getId()));
    }

    /**
     * Adds the ad logo to the logo row: the ad's logo bitmap, else the bundled one.
     */
    protected void setGGLogo(LinearLayout logoLayout) {
        ImageView logoView = new ImageView(getContext());
        if (nativeAd.getLogoBitmap() != null) {
            logoView.setImageBitmap(nativeAd.getLogoBitmap());
        } else {
            logoView.setImageResource(ResourceDrawable.bg_guanggao_vigame);
        }
        // The logo is a fixed 30 x 15 dp, converted to pixels. At density 2 that is 60 x 30 px.
        logoLayout.addView(logoView, new LinearLayout.LayoutParams(DensityUtils.dip2px(getContext(), 30), DensityUtils.dip2px(getContext(), 15)));
    }

    /**
     * The first non-empty entry of the ad's image list, or null.
     */
    protected String getImageUrl() {
        // A null list and a list holding only null or empty entries both give null, so callers
        // must handle a missing image.
        if (nativeAd.getImageList() != null) {
            for (String url : nativeAd.getImageList()) {
                if (!TextUtils.isEmpty(url)) {
                    return url;
                }
            }
        }
        return null;
    }
}

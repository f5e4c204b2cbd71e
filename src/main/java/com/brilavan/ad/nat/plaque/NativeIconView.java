/*
 * Builds a floating icon ad almost entirely in createView. It reads x, y, width and height strings
 * from adConfig and places this view at that position and size. Inside a FrameLayout it stacks the
 * icon image, the ad logo, a GIF border and a close button. The root is then bound and registered
 * with nativeAd. The icon comes from a cached bitmap or is loaded asynchronously, and the loaded
 * bitmap is cached on nativeAd. showAd only marks the ad shown and attaches it under "icon".
 */
package com.brilavan.ad.nat.plaque;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdListener;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.nat.binder.NativeViewBinder;
import com.brilavan.ad.widget.BaseAdView;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.image.ImageLoader;
import com.brilavan.core.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import com.brilavan.ad.res.ResourceDrawable;
import com.brilavan.ad.res.ResourceId;

/**
 * 悬浮icon
 */
public class NativeIconView extends BaseAdView {

    /**
     * Root of the icon. It carries the dialog_layout ID and is the only view passed to bindViews
     * and registerView.
     */
    private FrameLayout iconRoot;
    private ImageView iconImage;
    private LinearLayout logoLayout; //logo容器
    /**
     * Knows only the media and logo IDs; the close button is not given to it.
     */
    private NativeViewBinder adBinder;

    public NativeIconView(@NonNull Context context, @NonNull NativeAd nativeAd) {
        super(context, nativeAd);
    }

    @Override
    protected void createView() {
        super.createView();
        // Without adConfig there is no position or size to read, so nothing is built.
        if (adConfig == null) {
            return;
        }
        iconRoot = new FrameLayout(getContext());
        iconImage = new ImageView(getContext());
        iconImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconRoot.setId(ResourceId.dialog_layout);
        // The icon image carries the media container ID, so the binder treats it as the media
        // view.
        iconImage.setId(ResourceId.fl_mediaViewContainer);
        logoLayout = new LinearLayout(getContext());
        logoLayout.setOrientation(LinearLayout.HORIZONTAL);
        logoLayout.setId(ResourceId.logo_view);
        addView(iconRoot);
        //事件绑定
        adBinder = new NativeViewBinder(iconRoot);
        adBinder.setMediaViewId(ResourceId.fl_mediaViewContainer);
        adBinder.setLogoViewId(ResourceId.logo_view);

        // A bitmap already on nativeAd is used directly. Otherwise the first non-empty
        // image-list URL is loaded, with the icon URL as fallback, and the loaded bitmap is cached
        // on nativeAd.
        if (nativeAd.getImageBitmap() != null) {
            iconImage.setImageBitmap(nativeAd.getImageBitmap());
        } else {
            // Takes the first non-empty entry; a null, empty or all-empty list falls through to
            // the icon URL.
            List<String> urlList = nativeAd.getImageList();
            String bitmapUrl = null;
            if (urlList != null && urlList.size() > 0) {
                for (String url : urlList) {
                    if (!TextUtils.isEmpty(url)) {
                        bitmapUrl = url;
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(bitmapUrl)) {
                // Loading is asynchronous: sizing and registration below go ahead without waiting,
                // and the image appears when onSuccess fires.
                ImageLoader.getInstance().loadBitmap(getContext(), bitmapUrl, new ImageLoader.ImageLoadCallback() {

                    @Override
                    public void onFailed(String imgUrl, String msg) {
                        if (adConfig != null) {
                            Logger.info("NativeIconView", "iconAd image load failed. url:" + imgUrl + "\nmsg:" + msg);
                            // A failed download reports the same -12 code and message as a missing
                            // URL.
                            adConfig.reportError("-12", "iconAd image url is null", "", "");
                        }
                    }

                    @Override
                    public void onSuccess(String imgUrl, Bitmap bitmap) {
                        nativeAd.setImageBitmap(bitmap);
                        iconImage.setImageBitmap(bitmap);
                    }
                });
            } else {
                // With neither a list URL nor an icon URL, this reports -12 and returns before any
                // sizing or registration, leaving iconRoot empty.
                if (TextUtils.isEmpty(nativeAd.getIconUrl())) {
                    if (adConfig != null) {
                        Logger.info("NativeIconView", "iconAd image url is null");
                        adConfig.reportError("-12", "iconAd image url is null", "", "");
                    }
                    return;
                }
                ImageLoader.getInstance().loadBitmap(getContext(), nativeAd.getIconUrl(), new ImageLoader.ImageLoadCallback() {

                    @Override
                    public void onFailed(String imgUrl, String msg) {
                        if (adConfig != null) {
                            Logger.info("NativeIconView", "iconAd image load failed. url:" + imgUrl + "\nmsg:" + msg);
                            adConfig.reportError("-12", "iconAd image url is null", "", "");
                        }
                    }

                    @Override
                    public void onSuccess(String imgUrl, Bitmap bitmap) {
                        nativeAd.setImageBitmap(bitmap);
                        iconImage.setImageBitmap(bitmap);
                    }
                });
            }
        }

        // Each value must be a decimal integer string. Integer.parseInt throws
        // NumberFormatException for null or non-numeric text, and createView does not catch it.
        int x = Integer.parseInt(adConfig.getValue("x"));
        int y = Integer.parseInt(adConfig.getValue("y"));
        int width = Integer.parseInt(adConfig.getValue("width"));
        int height = Integer.parseInt(adConfig.getValue("height"));

        // A 2 dp margin is used around both the image and the close button, and the close button
        // is 15 dp square.
        int margin = DensityUtils.dip2px(getContext(), 2f);
        int closeSize = DensityUtils.dip2px(getContext(), 15f);

        // Image height is 6/5 of the width, rounded down by integer division: width 100 gives 120,
        // width 101 gives 121.
        FrameLayout.LayoutParams imgParam = new FrameLayout.LayoutParams(width, width * 6 / 5);
        imgParam.gravity = Gravity.CENTER;
        imgParam.setMargins(margin, margin, margin, margin);
        iconRoot.addView(iconImage, imgParam);

        FrameLayout.LayoutParams logoLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        iconRoot.addView(logoLayout, logoLayoutParams);
        setGGLogo(logoLayout);

        // Added after the image and logo so the border is drawn over them, filling iconRoot.
        GifImageView imgEdge = new GifImageView(getContext());
        imgEdge.setScaleType(ImageView.ScaleType.FIT_XY);
        imgEdge.setBackgroundResource(ResourceDrawable.native_msg_gif_border);
        iconRoot.addView(imgEdge, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView imgClose = new ImageView(getContext());
        imgClose.setImageResource(ResourceDrawable.native_close);
        FrameLayout.LayoutParams closeParam = new FrameLayout.LayoutParams(closeSize, closeSize);
        closeParam.gravity = Gravity.TOP | Gravity.RIGHT;
        closeParam.setMargins(margin, margin, margin, margin);
        // Added last, so the close button is the topmost child and receives touches on its area
        // first.
        iconRoot.addView(imgClose, closeParam);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAd();
            }
        });
        //容器大小定义
        FrameLayout.LayoutParams rootLayout = new FrameLayout.LayoutParams(width, height);
        rootLayout.topMargin = y;
        rootLayout.leftMargin = x;
        setLayoutParams(rootLayout);
        setBackgroundColor(Color.WHITE);

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(iconRoot);
        //点击事件绑定
        if (null != adBinder) {
            nativeAd.bindViews(adBinder.build(), clickableViews, (FrameLayout.LayoutParams) iconRoot.getLayoutParams());
        }
        //展示
        nativeAd.registerView(iconRoot, clickableViews, iconRoot.getLayoutParams());
    }

    @Override
    public void closeAd() {
        super.closeAd();
        Logger.debug("NativeIconView", "iconView closeAd");
    }

    /**
     * The parameter hides the field, so the null check and the show calls use this.adConfig as
     * left by the base showAd.
     */
    @Override
    public void showAd(AdConfig adConfig, AdListener listener) {
        super.showAd(adConfig, listener);
        if (null == this.adConfig) {
            return;
        }
        this.adConfig.markShowing();
        this.adConfig.onShow();
        attachAdView(listener, "icon");
        Logger.debug("NativeIconView", "iconView showed");
    }

}

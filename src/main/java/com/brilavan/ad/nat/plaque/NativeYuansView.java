/*
 * Builds and places a native ad whose shape depends on the config type: a bare centered media
 * frame for "banner", or an inflated dialog with two close buttons for any other type. createView
 * fills the media area from the ad's own media view, a cached bitmap or an image downloaded by
 * URL, then binds and registers the views with the NativeAd. showAd records the listener and
 * config and sets the shown flag, but lays out and attaches the view only once media is present.
 * addBitmapView sets that media flag and replays showAd if showAd already ran, so media and showAd
 * may arrive in either order.
 */
package com.brilavan.ad.nat.plaque;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdContext;
import com.brilavan.ad.common.AdListener;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.nat.binder.NativeViewBinder;
import com.brilavan.ad.widget.BaseAdView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.image.ImageLoader;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.ScreenSize;
import com.brilavan.core.common.utils.ScreenUtils;

import sdk.ads.media.util.MediaViewHelper;
import com.brilavan.ad.res.ResourceDrawable;
import com.brilavan.ad.res.ResourceId;
import com.brilavan.ad.res.ResourceLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:插屏广告
 */

public class NativeYuansView extends BaseAdView {
    /**
     * Holds either a banner-sized media area or the inflated interstitial dialog, picked in
     * createView from the config type. Media can arrive after construction, so showAd is replayed
     * when the image lands.
     */
    private NativeViewBinder viewBinder;

    public NativeYuansView(@NonNull Context context, NativeAd data) {
        super(context, data);
    }


    /**
     * Log tag passed to every Logger call in this class.
     */
    private String tag = "NativeYuansView";
    /**
     * Root of the ad content, either the plain FrameLayout (banner) or the inflated dialog; it is
     * added to this view centered, and for kuaishou sources showAd later changes its height.
     */
    private ViewGroup container;
    /**
     * The media holder, and the only view put in the click list handed to the NativeAd; close
     * buttons handle their own clicks.
     */
    private RatioFrameLayout mediaContainer;

    /**
     * Both stay null in banner mode, which is why createView checks them before adding listeners;
     * showAd reveals closeView for plaque and closeView2 for other non-banner types from headline
     * or GDT sources.
     */
    private ImageView closeView, closeView2;

    //判断三方广告是否加载完毕，否则进行下载
    private boolean mediaLoaded;
    /**
     * Only set in dialog mode; showAd pads it and swaps its background for some sources.
     */
    private RelativeLayout dialogLayout;
    private String adType;
    /**
     * Set by showAd so a bitmap that arrives later knows it must run showAd again.
     */
    private boolean shown;
    /**
     * Kept so addBitmapView can pass the same listener when it replays showAd.
     */
    private AdListener adListener;

    /**
     * Fills the media frame with the bitmap, fitted and centered, and marks media as loaded. It is
     * called either at once from createView or from the image loader callback, so it may run
     * before or after showAd.
     */
    private void addBitmapView(RatioFrameLayout mediaContainer, Bitmap bitmap) {
        mediaLoaded = true;
        ImageView bigImage = new ImageView(getContext());
        bigImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bigImage.setImageBitmap(bitmap);
        FrameLayout.LayoutParams mediaLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mediaLayoutParams.gravity = Gravity.CENTER;
        mediaContainer.addView(bigImage, mediaLayoutParams);
        // Without this replay, an ad shown before its image arrived would never be laid out or
        // attached.
        if (shown) {
            showAd(adConfig, adListener);
        }
    }

    @Override
    protected void createView() {
        super.createView();
        FrameLayout.LayoutParams containerLayoutParams;
        // Exactly "banner" gives the bare frame; any other value, null included, gives the dialog
        // layout.
        adType = adConfig.getType();
        List<View> clickView = new ArrayList<>();
        //判断布局类型
        if (TextUtils.equals(adType, "banner")) {
            //banner横幅布局
            container = new FrameLayout(getContext());
            mediaContainer = new RatioFrameLayout(getContext());
            container.addView(mediaContainer);
            containerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            //插屏布局 plaque

            container = (ViewGroup) LayoutInflater.from(getContext()).inflate(ResourceLayout.native_yuans_view, null);
            dialogLayout = container.findViewById(ResourceId.dialog_layout);
            mediaContainer = container.findViewById(ResourceId.fl_mediaViewContainer);
            closeView = container.findViewById(ResourceId.close_view);
            closeView2 = container.findViewById(ResourceId.close_view2);
            containerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The binder records only the media and logo IDs; its build result is handed to bindViews
        // at the end of createView.
        viewBinder = new NativeViewBinder(container);
        viewBinder.setMediaViewId(ResourceId.fl_mediaViewContainer);
        viewBinder.setLogoViewId(ResourceId.logo_view);


        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAd();
                }
            });
        }
        if (closeView2 != null) {
            closeView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAd();
                }
            });
        }

        // An empty click listener makes this view clickable, so taps on its empty area stop here
        // instead of reaching views beneath.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        clickView.add(mediaContainer);

        containerLayoutParams.gravity = Gravity.CENTER;
        this.addView(container, containerLayoutParams);

        //设置媒体内容（自渲染）
        View mediaView = nativeAd.getMediaView();
        // A media view supplied by the ad takes priority over any bitmap or image URL.
        if (mediaView != null) {
            mediaLoaded = true;
            Logger.debug(tag, "MediaView不为空");
            // A view can have only one parent, so it is detached from any earlier holder first;
            // addView would throw otherwise.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            FrameLayout.LayoutParams mediaLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mediaLayoutParams.gravity = Gravity.CENTER;
            mediaView.setLayoutParams(mediaLayoutParams);
            mediaContainer.addView(mediaView);
            MediaViewHelper.setup(nativeAd.getMediaView());
        } else {
            //设置大图
            String imgUrl = getImageUrl();
            // A bitmap cached on the ad from an earlier load is reused without downloading again.
            if (nativeAd.getImageBitmap() != null) {
                addBitmapView(mediaContainer, nativeAd.getImageBitmap());
            } else if (!TextUtils.isEmpty(imgUrl)) {
                //加载大图
                ImageLoader.getInstance().loadBitmap(getContext(), imgUrl, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onFailed(final String url, final String message) {
                        Logger.debug(tag, "load img failed: " + message);
                        // The failure is reported as -13 and mediaLoaded stays false, so showAd
                        // never attaches this view.
                        NativeYuansView.this.adConfig.reportError("-13", message, "", "");
                    }

                    @Override
                    public void onSuccess(final String url, final Bitmap bitmap) {
                        Logger.debug(tag, "load img Success url:" + url);
                        // Caching the bitmap on the ad lets a later view for the same ad skip the
                        // download.
                        nativeAd.setImageBitmap(bitmap);
                        addBitmapView(mediaContainer, bitmap);
                    }
                });
            }
        }

        if (viewBinder != null) {
            nativeAd.bindViews(viewBinder.build(), clickView, (FrameLayout.LayoutParams) container.getLayoutParams());
        }
        //注册其他点击控件
        nativeAd.registerView(container, clickView, container.getLayoutParams());
    }


    @Override
    public void closeAd() {
        // Plaque ads fire the open-success callback on close; the other types fire it inside
        // showAd instead.
        if (adConfig != null && TextUtils.equals(adConfig.getType(), "plaque")) {
            adConfig.onOpenSuccess();
        }
        super.closeAd();
        Logger.debug(tag, "closeAd id=" + adConfig.getId());
    }

    @Override
    public void showAd(AdConfig config, AdListener listener) {
        super.showAd(config, listener);
        // State is saved before the mediaLoaded check so addBitmapView can replay this call with
        // the same arguments.
        adListener = listener;
        shown = true;

        adConfig = config;

        //加载完毕
        if (mediaLoaded) {
            //屏幕宽高
            ScreenSize screenSize = ScreenUtils.getScreenSize(AdContext.getInstance().getApplication());
            // Placement comes from the config's string values width, height, x and y, used
            // directly as pixel sizes and margins.
            int width = Integer.parseInt(adConfig.getValue("width"));
            int height = Integer.parseInt(adConfig.getValue("height"));
            int x = Integer.parseInt(adConfig.getValue("x"));
            int y = Integer.parseInt(adConfig.getValue("y"));

            FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            String lastAdType = adConfig.getType();
            Logger.debug(tag, "showAd id=" + config.getId());
            try {
                String sourceType = adConfig.getPlatform();
                // Java matches the "plaque" and "banner" labels whatever their order, so default
                // handles every other type and relabels it "msg" for attachAdView.
                switch (lastAdType) {
                    default:
                        // A y below the screen bottom is reported as -19 and the view is left
                        // unattached.
                        if (y > screenSize.getHeight()) {
                            adConfig.reportError("-19", "y值大于屏幕高", "", "");
                            return;
                        } else if (y + height > screenSize.getHeight()) {
                            width = screenSize.getHeight() - y;
                            x = (screenSize.getWidth() - width) / 2;
                        }
                        // These types are pinned by margins, e.g. x=40, y=300, width=600 gives a
                        // 600 px wide box 300 px from the top and 40 px from the left.
                        containerLayoutParams.width = width;
                        containerLayoutParams.topMargin = y;
                        containerLayoutParams.leftMargin = x;
                        if (TextUtils.equals(sourceType, "kuaishou")) {
                            FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) container.getLayoutParams();
                            // For kuaishou the height follows the width at 90%, e.g. width 600
                            // gives 540, applied to both container and this view.
                            lp2.height = (int) (width * 0.9);
                            containerLayoutParams.height = lp2.height;
                            container.setLayoutParams(lp2);
                        }


                        // Written back so the config holds the values actually used for placement.
                        adConfig.setValue("width", width + "");
                        adConfig.setValue("height", height + "");
                        adConfig.setValue("x", x + "");
                        adConfig.setValue("y", y + "");
                        // Headline and GDT sources get a padded dialog with a 9-patch frame and
                        // the second close button.
                        if (TextUtils.equals(sourceType, "headline") || TextUtils.equals(sourceType, "GDT")) {
                            int p = DensityUtils.dip2px(getContext(), 10.0F);
                            dialogLayout.setPadding(p, p, p, p);
                            dialogLayout.setBackgroundResource(ResourceDrawable.plaque_bg9);
                            closeView2.setVisibility(VISIBLE);
                        }
                        adConfig.markShowing();
                        //其他类型按 msg 展示
                        lastAdType = "msg";
                        adConfig.onOpenSuccess();
                        break;
                    case "plaque":
                        // Plaque fills the screen with a half-transparent black backdrop (alpha
                        // 0x80) behind the centered dialog.
                        containerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        this.setBackgroundColor(Color.parseColor("#80000000"));
                        if (TextUtils.equals(sourceType, "kuaishou")) {
                            ViewGroup.LayoutParams lp = dialogLayout.getLayoutParams();
                            // For kuaishou the dialog becomes a square as wide as the screen.
                            lp.width = screenSize.getWidth();
                            lp.height = screenSize.getWidth();

                            dialogLayout.setLayoutParams(lp);
                        }
                        if (TextUtils.equals(sourceType, "headline") || TextUtils.equals(sourceType, "GDT")) {
                            int p = DensityUtils.dip2px(getContext(), 10.0F);
                            dialogLayout.setPadding(p, p, p, p);
                            dialogLayout.setBackgroundResource(ResourceDrawable.plaque_bg9);
                            container.findViewById(ResourceId.img_line).setVisibility(VISIBLE);
                            closeView.setVisibility(VISIBLE);
                        }

                        adConfig.markShowing();
                        break;
                    case "banner":
                        // Banner ignores the width, x and y values and spans the full width,
                        // centered.
                        containerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        containerLayoutParams.gravity = Gravity.CENTER;
                        adConfig.onOpenSuccess();
                        break;
                }
                // Set on this view, not container, before attaching so the host places it with
                // these params.
                setLayoutParams(containerLayoutParams);
                attachAdView(listener, lastAdType);
            } catch (Exception e) {
                Logger.error(tag, "showAd id=" + adConfig.getId() + " error", e);
            }
        }
    }
}

/*
 * Builds a banner ad from an inflated layout. createView sets up the media container, the
 * background, the logo and the close button; showAd reads fields that createView sets. showAd
 * sizes the banner from the config's size type and fills the media container with the ad's media
 * view, its cached bitmap or a downloaded image. It then registers the views with nativeAd and
 * attaches the banner under the "banner" key. When the "banner" container is narrower than the ad,
 * showAd widens it and keeps the old width in originalWidth, which closeAd puts back before
 * calling the base closeAd.
 */
package com.brilavan.ad.nat.plaque;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdContext;
import com.brilavan.ad.common.AdListener;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.widget.BaseAdView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.image.ImageLoader;
import com.brilavan.core.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import com.brilavan.ad.res.ResourceDrawable;
import com.brilavan.ad.res.ResourceId;
import com.brilavan.ad.res.ResourceLayout;

public class GifNativeBannerView extends BaseAdView {

    /**
     * Receives the media view or the ad image in showAd, and is also passed to registerView.
     */
    private RatioFrameLayout ratioContainer;
    private View bannerView;
    private ImageView closeView;
    /**
     * Written only by showAd, and only when it widens the "banner" container; closeAd reads it.
     */
    private int originalWidth;
    private ImageView bannerBg;

    public GifNativeBannerView(@NonNull Context context, NativeAd nativeAd) {
        super(context, nativeAd);
    }

    @Override
    protected void createView() {
        super.createView();
        // Inflated without a parent and then added to this view with addView.
        bannerView = LayoutInflater.from(getContext()).inflate(ResourceLayout.native_gif_banner, null);
        addView(bannerView);

        ratioContainer = bannerView.findViewById(ResourceId.fl_mediaViewContainer);
        closeView = bannerView.findViewById(ResourceId.close_view);

        ImageView logoView = bannerView.findViewById(ResourceId.img_logo);
        bannerBg = bannerView.findViewById(ResourceId.banner_bg);

        ratioContainer.setRatio(1.6f);
        ratioContainer.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Glide.with(getContext()).load(ResourceDrawable.native_msg_gif_bg).into(bannerBg);
        // Uses the ad's own logo bitmap when there is one, otherwise a built-in drawable.
        if (null != nativeAd.getLogoBitmap()) {
            logoView.setImageBitmap(nativeAd.getLogoBitmap());
        } else {
            logoView.setImageResource(ResourceDrawable.bg_guanggao_vigame);
        }

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });


    }

    @Override
    public void closeAd() {
        ViewGroup adParent = AdContext.getInstance().getContainer("banner");
        // A recorded width is restored, MATCH_PARENT and WRAP_CONTENT included; originalWidth stays
        // 0 when the container was never widened. This runs before super.closeAd.
        if (null != adParent && originalWidth != 0) {
            ViewGroup.LayoutParams layoutParams = adParent.getLayoutParams();
            layoutParams.width = originalWidth;
            adParent.setLayoutParams(layoutParams);
        }
        super.closeAd();

    }

    @Override
    public void showAd(AdConfig config, AdListener listener) {
        // The size type below is read from the adConfig field once the base showAd has run.
        super.showAd(config, listener);

        // A view that already has a parent is only logged, so it is not resized, registered or
        // attached a second time.
        if (getParent() != null) {
            Logger.info("GifNativeBannerVIew", "不知道从哪里来的parent：" + this);
            return;
        }

        // Height depends on size type: 8 gives 100 dp with the close button one fifth of that (20
        // dp), 7 gives 80 dp with the close button one quarter (20 dp), and any other type gives
        // 50 dp with the close button left as inflated.
        int adType = adConfig.getSizeType();
        int adHeight = DensityUtils.dip2px(getContext(), 50);
        ViewGroup.LayoutParams layoutParams = closeView.getLayoutParams();
        if (adType == 8) {
            adHeight = DensityUtils.dip2px(getContext(), 100);
            layoutParams.height = adHeight / 5;
            closeView.setLayoutParams(layoutParams);
        } else if (adType == 7) {
            adHeight = DensityUtils.dip2px(getContext(), 80);
            layoutParams.height = adHeight / 4;
            closeView.setLayoutParams(layoutParams);
        }

        // Width is six times the height in pixels; for example, at density 2, 50 dp becomes 100
        // px, so the banner is 600 x 100 px.
        int adWidth = adHeight * 6;
        FrameLayout.LayoutParams adViewLp = new FrameLayout.LayoutParams(adWidth, adHeight);
        adViewLp.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(adViewLp);

        // Stretches the background to the same size as the banner.
        ViewGroup.LayoutParams bgParams = bannerBg.getLayoutParams();
        bgParams.width = adWidth;
        bgParams.height = adHeight;
        bannerBg.setLayoutParams(bgParams);

        List<View> listView = new ArrayList<>();
        View mediaView = nativeAd.getMediaView();
        if (mediaView != null) {
            // A View can have only one parent, and addView throws IllegalStateException otherwise,
            // so the media view is detached first.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            ratioContainer.addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            String imgUrl = getImageUrl();
            if (nativeAd.getImageBitmap() != null) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageBitmap(nativeAd.getImageBitmap());
                // A bitmap already cached on nativeAd is shown at once, so no download is needed.
                ratioContainer.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                if (TextUtils.isEmpty(imgUrl)) {
                    // With no media view, bitmap or URL, the method returns before registration
                    // and attaching, so the banner is never shown.
                    adConfig.reportError("-12", "image url is null", "", "");
                    return;
                }
                // The view is registered and attached right away. The downloaded image is cached
                // on nativeAd and added to ratioContainer later; a failure reports -13 and
                // leaves the container empty.
                ImageLoader.getInstance().loadBitmap(getContext(), imgUrl, new ImageLoader.ImageLoadCallback() {

                    @Override
                    public void onFailed(String imgUrl, String msg) {
                        Logger.debug("GifNativeBannerVIew", "load img failed: " + msg);
                        adConfig.reportError("-13", msg, "", "");
                    }

                    @Override
                    public void onSuccess(String imgUrl, Bitmap bitmap) {
                        Logger.debug("GifNativeBannerVIew", "load img Success url:" + imgUrl);
                        nativeAd.setImageBitmap(bitmap);
                        ImageView imageView = new ImageView(getContext());
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView.setImageBitmap(nativeAd.getImageBitmap());
                        ratioContainer.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                });
            }
        }

        // Both the whole banner and the media container are handed to registerView.
        listView.add(bannerView);
        listView.add(ratioContainer);
        nativeAd.registerView((ViewGroup) bannerView, listView, bannerView.getLayoutParams());
        // A listener that is given places the view itself; without one, AdContext places it.
        if (null != listener) {
            listener.addAdView(this, "banner");
        } else {
            //内部默认展示广告，用户无回调，自动规划
            AdContext.getInstance().addAdView(this, "banner");
        }
        ViewGroup adParent = AdContext.getInstance().getContainer("banner");
        if (null != adParent) {
            ViewGroup.LayoutParams parentParams = adParent.getLayoutParams();
            int w = parentParams.width;
            // MATCH_PARENT and WRAP_CONTENT are negative constants, so any positive ad width
            // exceeds them and they are recorded too. Example: a width of 500 with a 600-px ad
            // stores 500 and sets 600.
            if (adWidth > w) {
                this.originalWidth = w;
                parentParams.width = adWidth;
                adParent.setLayoutParams(parentParams);
            }
        }
    }
}

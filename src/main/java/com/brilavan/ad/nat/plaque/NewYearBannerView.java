/*
 * Shows a native ad as a bottom banner bannerHeightDp tall: an inflated layout with title,
 * description, button, a 16:9 media frame and a logo row, filled from the NativeAd. createView
 * picks the media from the ad's media view, a cached bitmap or a downloaded image, and lays a
 * background image and a blur overlay under it. showAd stores the listener and config and sets a
 * shown flag, but sizes and attaches the view only once imageLoaded is true; addBigImage replays
 * showAd when the image lands later. closeAd stops the button's swing animation and recycles
 * blurBitmap.
 */
package com.brilavan.ad.nat.plaque;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdListener;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.binder.NativeViewBinder;
import com.brilavan.ad.widget.BaseAdView;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.image.ImageLoader;
import com.brilavan.core.common.utils.Logger;

import com.brilavan.ad.res.ResourceDrawable;
import com.brilavan.ad.res.ResourceId;
import com.brilavan.ad.res.ResourceLayout;

import java.util.ArrayList;
import java.util.List;

public class NewYearBannerView extends BaseAdView {
    private static final String tag = "NewYearBannerView";
    private NativeViewBinder viewBinder;
    private TextView dialogBtn;
    /**
     * Bitmap drawn behind the media: either an RGB_565 copy made in addBigImage or the image
     * downloaded in setupMediaBg; closeAd recycles it.
     */
    private Bitmap blurBitmap;
    /**
     * Built in code and given the logo ID so the binder and setGGLogo find it at the bottom right
     * of the dialog.
     */
    private LinearLayout logoContainer;
    private RelativeLayout dialogLayout;
    /**
     * Gate for showAd: true once a media view or bitmap is in place, false after a load failure or
     * when there is no image URL.
     */
    private boolean imageLoaded;
    private AdListener adListener;
    private boolean shown;
    /**
     * A new set is created on each attaching showAd; closeAd cancels the most recent one.
     */
    private AnimatorSet animatorSet;
    /**
     * Static, so shared by all instances; it sets both the banner height and the media width, e.g.
     * 100 dp at density 3 gives about 300 px high and 533 px wide.
     */
    private static int bannerHeightDp = 100;


    public NewYearBannerView(@NonNull Context context, NativeAd data) {
        super(context, data);
    }


    /**
     * Center-cropped so the background fills the frame; without a bitmap it shows a
     * half-transparent black fill until setImageBitmap replaces it.
     */
    private ImageView createBgImage(Context context, Bitmap bitmap) {
        ImageView bgImage = new ImageView(context);
        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bgImage.setTag("bgImage");
        if (bitmap != null) {
            bgImage.setImageBitmap(bitmap);
        } else {
            bgImage.setBackgroundColor(Color.parseColor("#80000000"));
        }
        return bgImage;
    }

    /**
     * Puts the bitmap over a background copy and blur layer, adds the logo, and marks the image
     * loaded. A null bitmap instead marks it unloaded and reports -13, so showAd stays blocked.
     */
    private void addBigImage(FrameLayout mediaContainer, Bitmap bitmap) {
        if (bitmap == null) {
            Logger.debug(tag, "load img failed: bitmap is null");
            imageLoaded = false;
            adConfig.reportError("-13", "");
        } else {
            ImageView bigImage = new ImageView(getContext());
            bigImage.setImageBitmap(bitmap);
            bigImage.setId(ResourceId.img_big);
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            FrameLayout.LayoutParams mediaLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mediaLayoutParams.gravity = Gravity.CENTER;
            // Small square images (e.g. a 100x100 icon, under 150 px a side) keep their own size
            // centered instead of filling the frame; anything else fills it.
            if (w == h && (w < 150 || h < 150)) {
                mediaLayoutParams.width = w;
                mediaLayoutParams.height = h;
            }
            // A separate mutable copy backs the background, so recycling it in closeAd leaves the
            // ad's own cached bitmap intact.
            blurBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
            // Background and blur go in first so the big image, added next, draws on top of them.
            setupMediaBg(mediaContainer, blurBitmap);
            mediaContainer.addView(bigImage, mediaLayoutParams);
            setGGLogo(logoContainer);
            imageLoaded = true;

            //加载完毕后 如果已经显示 则绘制
            if (shown) {
                showAd(adConfig, adListener);
            }
        }
    }

    private void loadImage(String url, ImageLoader.ImageLoadCallback callback) {
        ImageLoader.getInstance().loadBitmap(getContext(), url, callback);
    }

    /**
     * With a bitmap, stacks it and a blur drawable over the frame at once. With null, it adds a
     * placeholder background and blur and loads the ad's image URL into it, falling back to a
     * half-transparent black frame when there is no URL or the load fails.
     */
    private void setupMediaBg(FrameLayout mediaContainer, Bitmap bitmap) {
        if (bitmap != null) {
            mediaContainer.addView(createBgImage(getContext(), bitmap), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView blurImageView = new ImageView(getContext());
            blurImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            blurImageView.setImageResource(ResourceDrawable.blur);
            mediaContainer.addView(blurImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            String imgUrl = getImageUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                //根背景图
                ImageView bgImageView = createBgImage(getContext(), null);
                mediaContainer.addView(bgImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ImageView blurImageView = new ImageView(getContext());
                blurImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                blurImageView.setImageResource(ResourceDrawable.blur);
                mediaContainer.addView(blurImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                //加载大图
                loadImage(imgUrl, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onFailed(final String url, final String message) {
                        Logger.debug(tag, "load bgimg failed: " + message);
                        mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                    @Override
                    public void onSuccess(final String url, final Bitmap bitmap) {
                        if (bitmap == null) {
                            Logger.debug(tag, "load bgimg failed: bitmap is null");
                            mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
                            return;
                        }
                        Logger.debug(tag, "load bgimg Success");
                        // The downloaded bitmap becomes blurBitmap, so closeAd recycles this one
                        // too.
                        blurBitmap = bitmap;
                        bgImageView.setImageBitmap(blurBitmap);
                    }
                });
            } else {
                mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        Logger.debug(tag, "setMediaBG end");
    }

    @Override
    protected void createView() {
        super.createView();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        List<View> clickView = new ArrayList<>();
        FrameLayout.LayoutParams containerLayoutParams;

        containerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Bottom gravity pins the inflated layout to the bottom of this view.
        containerLayoutParams.gravity = Gravity.BOTTOM;
        View container = LayoutInflater.from(getContext()).inflate(ResourceLayout.native_newyear_banner, null);
        this.addView(container, containerLayoutParams);
        // An empty click listener makes this view clickable, so taps on its empty area do not
        // reach views beneath it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // These lookups search this view's children, so they only find anything because the layout
        // was added above.
        ViewGroup re_layout = findViewById(ResourceId.re_layout);
        dialogLayout = findViewById(ResourceId.dialog_layout);
        dialogBtn = findViewById(ResourceId.dialog_btn);


        TextView titleText = findViewById(ResourceId.title_text);
        TextView descText = findViewById(ResourceId.desc_text);
        FrameLayout mediaContainer = findViewById(ResourceId.fl_mediaViewContainer);
        ImageView closeView = findViewById(ResourceId.close_view);

        // The logo row is built in code rather than inflated; the binder and setGGLogo find it
        // through the logo ID set here.
        logoContainer = new LinearLayout(getContext());
        logoContainer.setOrientation(LinearLayout.HORIZONTAL);
        logoContainer.setId(ResourceId.logo_view);
        RelativeLayout.LayoutParams logoLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        logoLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dialogLayout.addView(logoContainer, logoLp);

        // Rooted at re_layout and mapping button, media, logo, title and description IDs; the
        // build result goes to bindViews at the end of createView.
        viewBinder = new NativeViewBinder(re_layout);
        viewBinder.setButtonId(ResourceId.dialog_btn);
        viewBinder.setMediaViewId(ResourceId.fl_mediaViewContainer);
        viewBinder.setLogoViewId(ResourceId.logo_view);
        viewBinder.setTitleId(ResourceId.title_text);
        viewBinder.setDescId(ResourceId.desc_text);

        ViewGroup.LayoutParams lp3 = mediaContainer.getLayoutParams();
        // Media frame width is 16:9 of the banner height, e.g. 300 px high gives 300 * 16 / 9 =
        // 533 px wide after integer division.
        lp3.width = DensityUtils.dip2px(getContext(), bannerHeightDp) * 16 / 9;
        mediaContainer.setLayoutParams(lp3);

        // The dialog, button, title and, when present, the media view are registered as clickable;
        // the description is not.
        clickView.add(dialogLayout);
        String description = "";
        if (!TextUtils.isEmpty(nativeAd.getDesc())) {
            description = nativeAd.getDesc();
        }

        // An empty description hides the text but keeps its space, since INVISIBLE rather than
        // GONE is used.
        if (!TextUtils.isEmpty(description)) {
            descText.setText(description);
        } else {
            descText.setVisibility(View.INVISIBLE);
        }
        String btnStr = nativeAd.getButtonText();
        // Missing button text and a missing title both fall back to fixed Chinese defaults.
        dialogBtn.setText(TextUtils.isEmpty(btnStr) ? "点击查看" : btnStr);
        clickView.add(dialogBtn);

        titleText.setText(!TextUtils.isEmpty(nativeAd.getTitle()) ? nativeAd.getTitle() : "猜你喜欢");
        clickView.add(titleText);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        //设置媒体内容（自渲染）
        nativeAd.setEventListener(new NativeData.EventListener() {
        });

        View mediaView = nativeAd.getMediaView();
        // A media view counts as loaded at once; the background uses the ad's cached bitmap if
        // any, otherwise downloads the image URL.
        if (mediaView != null) {
            imageLoaded = true;
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            FrameLayout.LayoutParams mediaLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mediaLayoutParams.gravity = Gravity.CENTER;
            // Background first so the media view, added after it, is drawn above it.
            setupMediaBg(mediaContainer, nativeAd.getImageBitmap());
            mediaContainer.addView(mediaView, mediaLayoutParams);
            setGGLogo(logoContainer);
            clickView.add(mediaView);
        } else {
            //设置大图
            String imgUrl = getImageUrl();
            // A bitmap cached on the ad from an earlier load is reused without downloading again.
            if (nativeAd.getImageBitmap() != null) {
                addBigImage(mediaContainer, nativeAd.getImageBitmap());
            } else if (!TextUtils.isEmpty(imgUrl)) {
                //加载大图
                loadImage(imgUrl, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onFailed(final String url, final String message) {
                        Logger.debug(tag, "load img failed: " + message);
                        // The failure is reported as -13 and the flag stays false, so this banner
                        // is never attached.
                        imageLoaded = false;

                        NewYearBannerView.this.adConfig.reportError("-13", message, "", "");
                    }

                    @Override
                    public void onSuccess(final String url, final Bitmap bitmap) {
                        Logger.debug(tag, "load img Success url:" + url);
                        // Caching the bitmap on the ad lets a later view for the same ad skip the
                        // download.
                        nativeAd.setImageBitmap(bitmap);
                        addBigImage(mediaContainer, bitmap);
                    }
                });
            } else {
                // With no media view, bitmap or URL the ad is reported as -12 and never shows.
                imageLoaded = false;

                adConfig.reportError("-12", "image url is null", "", "");
            }
        }

        if (viewBinder != null) {
            nativeAd.bindViews(viewBinder.build(), clickView, (FrameLayout.LayoutParams) re_layout.getLayoutParams());
        }
        nativeAd.registerView(re_layout, clickView, re_layout.getLayoutParams());
    }


    @Override
    public void closeAd() {
        // super runs first; then the animation is cancelled so it stops driving the button, and
        // blurBitmap is recycled and cleared so a second close skips it.
        super.closeAd();
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
            blurBitmap = null;
        }
    }

    @Override
    public void showAd(AdConfig config, AdListener listener) {
        // State is saved before the imageLoaded check so addBigImage can replay this call with the
        // same arguments.
        adListener = listener;
        shown = true;
        adConfig = config;
        if (imageLoaded) {
            FrameLayout.LayoutParams containerLayoutParams;
            // A view that already has a parent is not laid out or attached again; only a warning
            // is logged.
            if (getParent() != null) {
                Logger.warn(tag, "不知道从哪里来的parent：" + this);
                return;
            }
            // Full width and a fixed height of bannerHeightDp, pinned to the bottom of the host.
            containerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getContext(), bannerHeightDp));
            containerLayoutParams.gravity = Gravity.BOTTOM;
            setLayoutParams(containerLayoutParams);

            // With a null listener the params are set, but nothing is marked showing, opened or
            // attached, and no animation starts.
            if (listener != null) {
                adConfig.markShowing();
                adConfig.onOpenSuccess();
                attachAdView(listener, "banner");
                //设置按钮旋转
                animatorSet = new AnimatorSet();
                    // The button swings between -15° and 15°, three full swings per cycle. The
                    // set's 1000 ms applies to this animator, so its 12 segments take about 83 ms
                    // each, repeating until closeAd cancels it.
                    ObjectAnimator rotation = ObjectAnimator.ofFloat(dialogBtn, "rotation", 0f, 15f, 0f, -15f, 0f, 15f, 0f, -15f, 0f, 15f, 0f, -15f, 0f);
                    rotation.setRepeatCount(ObjectAnimator.INFINITE);
                    animatorSet.setDuration(1000);
                    animatorSet.play(rotation);
                    animatorSet.start();
            }
        }
    }
}

/*
 * Builds a full-screen splash ad out of a native ad and shows it with a four-second skip
 * countdown. createView inflates a portrait or landscape layout and fills in the title,
 * description, button text and the host app's name, version and icon. It puts either the ad's own
 * media view or a main image into a ratio frame, then binds the views and click targets to the ad.
 * The main image may arrive later from an image loader, so the imageReady and showPending flags
 * gate display: showAd records its arguments and returns until an image is ready, and addMainImage
 * calls showAd again once the bitmap lands. closeAd cancels the timer and reports closing before
 * handing off to the base class.
 */
package com.brilavan.ad.nat.plaque;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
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
import android.widget.TextView;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdListener;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.binder.NativeViewBinder;
import com.brilavan.ad.res.ResourceDrawable;
import com.brilavan.ad.res.ResourceId;
import com.brilavan.ad.res.ResourceLayout;
import com.brilavan.ad.widget.BaseAdView;
import com.brilavan.ad.widget.DYButtonView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.image.ImageLoader;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kit.CoreManager;

import java.util.ArrayList;
import java.util.List;

public class NativeSplashView extends BaseAdView {

    /**
     * Set by showAd even when it returns early, so a show request made before the main image
     * loaded can be replayed by addMainImage.
     */
    private boolean showPending;

    private AdListener adListener;
    private View rootView;
    private CountDownTimer countDownTimer;
    private NativeViewBinder viewBinder;
    private TextView closeView;
    private List<View> clickViews;
    private LinearLayout logoView;
    /**
     * True once a media view or main image is in place, and false after any image failure; while
     * false, showAd attaches nothing.
     */
    private boolean imageReady;

    public NativeSplashView(Context context, NativeAd nativeAd) {
        super(context, nativeAd);
    }

    /**
     * Center-crop makes the image fill the whole container. A null bitmap leaves the view empty so
     * a caller can set the image after an asynchronous load.
     */
    private ImageView createBgImageView(Context context, Bitmap b) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag("bgImage");
        if (b != null) {
            imageView.setImageBitmap(b);
        }
        return imageView;
    }

    /**
     * Puts the loaded main image into the media container, or reports a failure when the bitmap is
     * null. On failure it reports error "-13" through adConfig when the config has an id, and
     * otherwise a static LOADFAIL event keyed by adAgentName. Either way the ad stays not ready.
     * It uses logoView and adConfig, so createView must have run and adConfig must be set before a
     * load completes.
     */
    private void addMainImage(RatioFrameLayout mediaContainer, Bitmap bitmap) {
        if (null == bitmap) {
            Logger.debug("NativeSplashView", "load img failed: bitmap is null");
            imageReady = false;
            if (adConfig.getId() != -1) {
                adConfig.reportError("-13", "");
            } else {
                AdConfig.reportEvent(adConfig.getValue("adAgentName"), AdConfig.AdEvent.LOADFAIL, adConfig.getCode());
            }
            return;
        }
        ImageView mainView = new ImageView(getContext());
        mainView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mainView.setImageBitmap(bitmap);
        mainView.setId(ResourceId.img_big);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mParams.gravity = Gravity.CENTER;
        // Small bitmaps keep their natural pixel size instead of being stretched. For example, a
        // 120x300 bitmap gets a 120 by 300 layout, centered in the container.
        if (bitmapWidth < 150 || bitmapHeight < 150) {
            mParams.width = bitmapWidth;
            mParams.height = bitmapHeight;
        }
        // Only wider-than-tall bitmaps change the container ratio: 640x360 gives 640/360 ≈ 1.78.
        // Square or portrait images keep whatever ratio the container already has.
        if (bitmapWidth > bitmapHeight) {
            float ratio = bitmapWidth * 1.0f / bitmapHeight;
            mediaContainer.setRatio(ratio);
        }
        mediaContainer.addView(mainView, mParams);

        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // Added after the main image, so the logo draws on top of it in the bottom-right corner.
        mediaContainer.addView(logoView, logoParams);
        setGGLogo(logoView);

        imageReady = true;
        // Replays a showAd call that arrived before the image was ready, using the listener and
        // config saved by that call.
        if (showPending) {
            showAd(adConfig, adListener);
        }
    }

    private void loadImage(String imgUrl, ImageLoader.ImageLoadCallback callback) {
        ImageLoader.getInstance().loadBitmap(getContext(), imgUrl, callback);
    }

    /**
     * Lays a background copy of the ad image under a blur overlay. With a bitmap the image is set
     * at once. With null it adds an empty background view and fills it when the URL from
     * getImageUrl loads. An empty URL adds nothing. Background failures are only logged and never
     * change imageReady.
     */
    private void setMediaBackground(RatioFrameLayout mediaContainer, Bitmap bitmap) {
        if (bitmap != null) {
            ImageView bgView = createBgImageView(getContext(), bitmap);
            ViewGroup.LayoutParams bgParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mediaContainer.addView(bgView, bgParams);
            ImageView blurView = new ImageView(getContext());
            blurView.setScaleType(ImageView.ScaleType.FIT_XY);
            blurView.setImageResource(ResourceDrawable.blur);
            ViewGroup.LayoutParams blurParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Added after the background view so the blur sits on top of it.
            mediaContainer.addView(blurView, blurParams);
        } else {
            final String imgUrl = getImageUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                final ImageView bgView = createBgImageView(getContext(), null);
                FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mediaContainer.addView(bgView, bgParams);
                ImageView blurView = new ImageView(getContext());
                blurView.setScaleType(ImageView.ScaleType.FIT_XY);
                blurView.setImageResource(ResourceDrawable.blur);
                FrameLayout.LayoutParams blurParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mediaContainer.addView(blurView, blurParams);
                loadImage(imgUrl, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onSuccess(String key, Bitmap bitmap) {
                        if (null == bitmap) {
                            Logger.debug("NativeSplashView", "load bgimg failed: bitmap is null");
                            return;
                        }
                        Logger.debug("NativeSplashView", "load bgimg Success");
                        bgView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onFailed(String key, String failMsg) {
                        Logger.debug("NativeSplashView", "load bgimg failed: " + failMsg);
                    }
                });
            }
        }
        Logger.debug("NativeSplashView", "setMediaBG end");
    }

    @Override
    protected void createView() {
        int orientation = CoreManager.getInstance().getScreenOrientation();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        // The layout is chosen once, from the orientation reported by CoreManager at creation
        // time; the display metrics read above are not used afterwards.
        rootView = LayoutInflater.from(getContext()).inflate(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? ResourceLayout.native_splash_view_landscape : ResourceLayout.native_splash_view, null);
        TextView titleView = rootView.findViewById(ResourceId.title_text);
        closeView = rootView.findViewById(ResourceId.close_view);

        RatioFrameLayout mediaViewContainer = rootView.findViewById(ResourceId.fl_mediaViewContainer);
        TextView descView = rootView.findViewById(ResourceId.desc_text);
        DYButtonView dialogDyBtn = rootView.findViewById(ResourceId.dialog_dy_btn);
        TextView appName = rootView.findViewById(ResourceId.app_name);
        TextView appVersion = rootView.findViewById(ResourceId.app_version);
        ImageView appIcon = rootView.findViewById(ResourceId.app_icon);
        // Gives the inner button of the custom button widget the id that setButtonId below
        // registers, so the binder finds the real button view.
        dialogDyBtn.getButtonView().setId(ResourceId.dialog_btn);

        viewBinder = new NativeViewBinder(rootView);
        // logoView is created here but only enters the hierarchy when a media view or main image
        // is added. Its logo_view id lets the binder locate it there.
        logoView = new LinearLayout(getContext());
        logoView.setOrientation(LinearLayout.HORIZONTAL);
        logoView.setId(ResourceId.logo_view);
        viewBinder.setButtonId(ResourceId.dialog_btn);
        viewBinder.setTitleId(ResourceId.title_text);
        viewBinder.setDescId(ResourceId.desc_text);
        viewBinder.setMediaViewId(ResourceId.fl_mediaViewContainer);
        viewBinder.setLogoViewId(ResourceId.logo_view);
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mediaViewContainer.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            mediaViewContainer.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Runs 4000 ms and ticks every 100 ms. The tick at 3950 ms gives second 3 and the label
        // "跳过4s"; 950 ms gives second 0 and "跳过1s". The second < 4 test skips a tick at 4000 ms or
        // more, so the label never shows 5. onFinish closes the ad.
        countDownTimer = new CountDownTimer(4 * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                if (closeView != null && second < 4) {
                    closeView.setVisibility(VISIBLE);
                    closeView.setText("跳过" + (second + 1) + "s");
                }
            }

            @Override
            public void onFinish() {
               closeAd();
            }
        };
        // The dialog area becomes a flush white panel and is the first click target.
        View dialogView = rootView.findViewById(ResourceId.dialog_layout);
        dialogView.setBackgroundColor(Color.WHITE);
        dialogView.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialogView.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        dialogView.setLayoutParams(params);
        clickViews = new ArrayList<View>();
        clickViews.add(dialogView);
        // With no native ad, setup stops here, so rootView is never added to this view and no
        // binding happens.
        if (null == nativeAd) {
            return;
        }
        if (dialogDyBtn != null) {
            dialogDyBtn.setButtonColor(Color.parseColor("#0099FF"));
            dialogDyBtn.setRipplesColor(Color.parseColor("#800099FF"));
        }

        // A ready-made media view is detached from any previous parent, since a view can have only
        // one parent. It marks the ad ready immediately and uses a fixed 1.6 ratio.
        View mediaView = nativeAd.getMediaView();
        if (mediaView != null) {
            if (mediaView.getParent() != null)
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            imageReady = true;
            FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mParams.gravity = Gravity.CENTER;
            mediaViewContainer.setRatio(1.6f);
            Logger.debug("NativeSplashView", "createView has mediaView, ratio=" + 1.6f);

            // Called before the media view is added, so the background and blur layers sit beneath
            // it.
            setMediaBackground(mediaViewContainer, null);
            mediaViewContainer.addView(mediaView, mParams);

            FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            mediaViewContainer.addView(logoView, logoParams);
            setGGLogo(logoView);
            clickViews.add(mediaView);
        } else {
            // Without a media view, a bitmap already held by the ad is used first, then an
            // asynchronous load from the URL. If neither exists, error "-12" is reported and the
            // ad is not ready.
            final String imgUrl = getImageUrl();
            if (nativeAd.getImageBitmap() != null) {
                addMainImage(mediaViewContainer, nativeAd.getImageBitmap());
            } else if (!TextUtils.isEmpty(imgUrl)) {
                loadImage(imgUrl, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onSuccess(String key, Bitmap bitmap) {
                        Logger.debug("NativeSplashView", "load img Success url:" + key);
                        addMainImage(mediaViewContainer, bitmap);
                    }

                    @Override
                    public void onFailed(String key, String failMsg) {
                        Logger.debug("NativeSplashView", "load img failed: " + failMsg);
                        imageReady = false;
                        if (adConfig.getId() != -1) {
                            adConfig.reportError("-13", failMsg, "", "");
                        } else {
                            AdConfig.reportEvent(adConfig.getValue("adAgentName"), AdConfig.AdEvent.LOADFAIL, adConfig.getCode());
                        }
                    }
                });
            } else {
                imageReady = false;
                if (adConfig.getId() != -1) {
                    adConfig.reportError("-12", "image url is null", "", "");
                } else {
                    AdConfig.reportEvent(adConfig.getValue("adAgentName"), AdConfig.AdEvent.LOADFAIL, adConfig.getCode());
                }
            }
        }
        String desc = "";
        if (!TextUtils.isEmpty(nativeAd.getDesc())) {
            desc = nativeAd.getDesc();
        }
        // Defaults apply when the ad supplies an empty title or button text. This makes title
        // always non-empty, so the description view below is always shown, with the description or
        // else the title.
        String title = "猜你喜欢";
        if (!TextUtils.isEmpty(nativeAd.getTitle())) {
            title = nativeAd.getTitle();
        }
        String btnText = "点击查看";
        if (!TextUtils.isEmpty(nativeAd.getButtonText())) {
            btnText = nativeAd.getButtonText();
        }

        if (null != titleView && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(desc) || !TextUtils.isEmpty(title)) {
            String str = desc;
            if (TextUtils.isEmpty(str))
                str = title;
            descView.setVisibility(VISIBLE);
            descView.setText(str);
        }
        clickViews.add(dialogDyBtn);
        dialogDyBtn.getButtonView().setText(btnText);
        // Shows the host app's own label, version name and icon. A missing package only prints the
        // stack trace, leaving those views unchanged.
        try {
            PackageManager pm = getContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getContext().getPackageName(), 0);
            appName.setText(pi.applicationInfo.loadLabel(pm));
            appVersion.setText(pi.versionName);
            appIcon.setImageDrawable(pi.applicationInfo.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 阻止事件穿透
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               closeAd();
            }
        });
        this.nativeAd.setEventListener(new NativeData.EventListener() {
        });
        // rootView is added before binding so its layout params become FrameLayout params, which
        // the cast below relies on. bindViews and registerView receive the same clickViews list.
        FrameLayout.LayoutParams rootParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(rootView, rootParam);
        if (viewBinder != null) {
            nativeAd.bindViews(viewBinder.build(), clickViews, (FrameLayout.LayoutParams) rootView.getLayoutParams());
        }
        nativeAd.registerView((ViewGroup) rootView, clickViews, rootView.getLayoutParams());
    }

    /**
     * Saves the listener and config and marks a show as pending before checking readiness, so an
     * early call can be replayed later. A view that already has a parent is refused and logged.
     */
    @Override
    public void showAd(AdConfig adConfig, AdListener adListener) {
        this.adListener = adListener;
        this.showPending = true;
        this.adConfig = adConfig;
        if (!imageReady) {
            return;
        }
        if (getParent() != null) {
            Logger.error("NativeSplashView", "不知道从哪里来的parent：" + this);
            return;
        }
        // An id of -1 means the config is reported through static events keyed by adAgentName
        // rather than through the config itself.
        if (adConfig.getId() != -1) {
            adConfig.onShow();
        } else {
            AdConfig.reportEvent(adConfig.getValue("adAgentName"), AdConfig.AdEvent.SELFSHOW, adConfig.getCode());
        }
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        param.gravity = Gravity.CENTER;
        setLayoutParams(param);
        // The countdown starts only after attaching, so the four seconds count from when the ad is
        // on screen.
        attachAdView(adListener, "natSplash");
        countDownTimer.start();
    }

    /**
     * Cancels the countdown so onFinish cannot call closeAd a second time. Without an id,
     * LOADSUCC, SHOW and CLOSE are all reported here, in that order, at close time.
     */
    @Override
    public void closeAd() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        if (adConfig.getId() != -1) {
            adConfig.setClosed();
        } else {
            AdConfig.reportEvent(adConfig.getValue("adAgentName"), AdConfig.AdEvent.LOADSUCC, adConfig.getCode());
            AdConfig.reportEvent(adConfig.getValue("adAgentName"), AdConfig.AdEvent.SHOW, adConfig.getCode());
            AdConfig.reportEvent(adConfig.getValue("adAgentName"), AdConfig.AdEvent.CLOSE, adConfig.getCode());
        }
        super.closeAd();
    }
}

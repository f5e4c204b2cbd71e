/*
 * Builds a centred native-ad dialog over a translucent dark backdrop, showing the ad's media,
 * title, description and action button, and registers those views with the ad for clicks.
 * createView picks the layout from the configured sub-style, fills the texts and gets the media
 * from one of three sources: a supplied media view, a ready bitmap, or an image fetched by URL.
 * showAd stores its config and listener and sets showPending, but only displays once mediaReady is
 * true; when the image arrives later, showImage calls showAd again, so either can finish first.
 * Once shown, the close button appears after a configurable delay and the button area pulses until
 * closeAd cancels it and recycles the background bitmap.
 */
package com.brilavan.ad.nat.plaque;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdListener;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.binder.NativeViewBinder;
import com.brilavan.ad.widget.BaseAdView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.image.ImageLoader;
import com.brilavan.core.common.utils.Logger;

import com.brilavan.ad.res.ResourceDrawable;
import com.brilavan.ad.res.ResourceId;
import com.brilavan.ad.res.ResourceLayout;

import java.util.ArrayList;
import java.util.List;

public class PlaqueView extends BaseAdView {
    private ImageView closeView;
    private View dialogLayout;
    /**
     * Layout resource inflated by createView, chosen from the sub-style.
     */
    private int layoutRes;
    private LinearLayout logoLayout;
    /**
     * After createView this is 16 or 17; formatText reads it to decide on line splitting.
     */
    private int style;
    /**
     * Set by showAd and never cleared, so a later showImage success still triggers the display.
     */
    private boolean showPending;
    /**
     * Gates showAd: true once media is attached, false after any image failure, in which case the
     * dialog is never displayed.
     */
    private boolean mediaReady;
    private AdListener adListener;
    private NativeViewBinder clickViewBinder;
    /**
     * The bitmap behind the blurred background, recycled in closeAd; it holds either the RGB_565
     * copy made in showImage or the bitmap delivered by the background loader.
     */
    private Bitmap bgBitmap;
    private AnimatorSet animSet;


    public PlaqueView(@NonNull Context context, @NonNull NativeAd nativeAd) {
        super(context, nativeAd);
    }

    /**
     * A negative xdelay falls back to 1000 ms, and 0 means the close button shows at once; for
     * example -1 gives 1000 and 2500 stays 2500.
     */
    private int getDelay(AdConfig adConfig) {
        int delay = adConfig.getInt("xdelay");
        if (delay < 0) {
            return 1000;
        }
        return delay;
    }


    /**
     * With a null bitmap the view gets the same translucent black as the backdrop, as a
     * placeholder until an async load fills it in.
     */
    private ImageView createBgImage(Context context, Bitmap bitmap) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag("bgImage");
        //设置占位图
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setBackgroundColor(Color.parseColor("#80000000"));
        }

        return imageView;
    }

    /**
     * Only in style 16, a four-character label is split into two lines of two, so "ABCD" becomes
     * "AB\nCD"; all other text passes through unchanged.
     */
    private String formatText(String text) {
        if (!TextUtils.isEmpty(text) && text.length() == 4 && style == 16) {
            return text.substring(0, 2) + "\n" + text.substring(2);
        }
        return text;
    }

    /**
     * On a null bitmap it reports error -13, clears mediaReady and adds nothing, which blocks
     * showAd.
     */
    private void showImage(final RatioFrameLayout mediaLayout, Bitmap bitmap) {
        if (bitmap == null) {
            Logger.d("NewYearPlaqueView", "load img failed: bitmap is null");
            mediaReady = false;
            adConfig.reportError("-13", "");

            return;
        }

        ImageView iva = new ImageView(getContext());
        iva.setImageBitmap(bitmap);
        iva.setId(ResourceId.img_big);
        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();

        FrameLayout.LayoutParams laps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        laps.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;


        // Bitmap.copy makes a new bitmap, so the recycle in closeAd hits this copy and not the
        // bitmap kept by the ad.
        bgBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        // The background layers go in before the image so the image draws above them, and the logo
        // is added last so it sits on top.
        setMediaBackground(mediaLayout, bgBitmap);
        mediaLayout.addView(iva, laps);

        FrameLayout.LayoutParams laps2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        laps2.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // logoLayout must already exist here; createView creates it before any path that reaches
        // this method.
        mediaLayout.addView(logoLayout, laps2);
        setGGLogo(logoLayout);
        mediaReady = true;

        // Finishes a showAd call that returned early while the image was still loading.
        if (showPending) {
            showAd(adConfig, adListener);
        }
    }

    private void loadImage(String url, ImageLoader.ImageLoadCallback callback) {
        ImageLoader.getInstance().loadBitmap(getContext(), url, callback);
    }

    /**
     * 设置图片模糊背景
     *
     * @param mediaLayout
     */
    private void setMediaBackground(final RatioFrameLayout mediaLayout, Bitmap bitmap) {
        if (bitmap != null) {
            ImageView bgImage = createBgImage(getContext(), bitmap);
            mediaLayout.addView(bgImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ImageView cover = new ImageView(getContext());
            cover.setScaleType(ImageView.ScaleType.FIT_XY);
            cover.setImageResource(ResourceDrawable.blur);
            mediaLayout.addView(cover, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            // Without a bitmap the layers are added right away with a placeholder, and the loader
            // later swaps the real image into bgImage.
            final String imageUrl = getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                final ImageView bgImage = createBgImage(getContext(), null);
                mediaLayout.addView(bgImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                //添加模糊图
                ImageView cover = new ImageView(getContext());
                cover.setScaleType(ImageView.ScaleType.FIT_XY);
                cover.setImageResource(ResourceDrawable.blur);
                mediaLayout.addView(cover, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                loadImage(imageUrl, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onFailed(String url, String failDesc) {
                        Logger.d("NewYearPlaqueView", "load bgimg failed: " + failDesc);
                        // The layers stay in place; only the container's own background turns
                        // translucent black.
                        mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                    @Override
                    public void onSuccess(String url, Bitmap bitmap) {
                        if (bitmap == null) {
                            Logger.d("NewYearPlaqueView", "load bgimg failed: bitmap is null");
                            mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                            return;
                        }
                        Logger.d("NewYearPlaqueView", "load bgimg Success");
                        bgBitmap = bitmap;
                        bgImage.setImageBitmap(bitmap);
                    }
                });
            } else {
                // With no bitmap and no URL, no layers are added and only the container colour is
                // set.
                mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        Logger.d("NewYearPlaqueView", "setMediaBG end");
    }

    @Override
    protected void createView() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        style = adConfig.getSubStyle();
        // Only sub-styles 16 and 17 have layouts; any other value is forced to 16 and written back
        // into the config so later readers see the style actually used.
        switch (style) {
            case 16:
                layoutRes = ResourceLayout.native_plaque_dialog16;
                break;
            case 17:
                layoutRes = ResourceLayout.native_plaque_dialog17;
                break;
            default:
                style = 16;
                adConfig.setValue("subStyle", "16");
                layoutRes = ResourceLayout.native_plaque_dialog16;
        }
        setBackgroundColor(Color.parseColor("#80000000"));
        List<View> clickViewList = new ArrayList<View>();
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // The layout is inflated with no root and then added to this view, so the findViewById
        // calls below search the newly inflated tree.
        addView(LayoutInflater.from(getContext()).inflate(layoutRes, null), flp);


        dialogLayout = findViewById(ResourceId.dialog_layout);
        TextView tv_title = findViewById(ResourceId.title_text);
        closeView = findViewById(ResourceId.close_view);
        final RatioFrameLayout mediaLayout = findViewById(ResourceId.fl_mediaViewContainer);
        final TextView tv_desc = findViewById(ResourceId.desc_text);
        TextView tv_btn = findViewById(ResourceId.dialog_btn);
        // The logo container is created before the media branches because both the media-view path
        // and showImage attach it to the media area.
        logoLayout = new LinearLayout(getContext());
        logoLayout.setOrientation(LinearLayout.HORIZONTAL);
        logoLayout.setId(ResourceId.logo_view);
        // The binder maps each role (button, media, logo, title, description) to its id in
        // dialogLayout and is passed to bindViews at the end.
        clickViewBinder = new NativeViewBinder(dialogLayout);
        clickViewBinder.setButtonId(ResourceId.dialog_btn);
        clickViewBinder.setMediaViewId(ResourceId.fl_mediaViewContainer);
        clickViewBinder.setLogoViewId(ResourceId.logo_view);
        clickViewBinder.setTitleId(ResourceId.title_text);
        clickViewBinder.setDescId(ResourceId.desc_text);
        clickViewList.add(dialogLayout);


        // Three media sources are tried in turn: an ad-supplied view, a ready bitmap, then the
        // image URL; only the first sets mediaReady synchronously without showImage.
        View mediaView = nativeAd.getMediaView();

        if (mediaView != null) {
            mediaReady = true;
            // A View can have only one parent, so it is detached from any earlier container before
            // being added here.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }

            FrameLayout.LayoutParams laps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            laps.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

            // The media area gets a fixed 1.6 ratio for media views; the image paths leave the
            // layout's own ratio in place.
            float ratio = 1.6f;
            mediaLayout.setRatio(ratio);
            Logger.d("NewYearPlaqueView", "createView has mediaView, ratio=" + ratio);

            setMediaBackground(mediaLayout, nativeAd.getImageBitmap());
            mediaLayout.addView(mediaView, laps);

            FrameLayout.LayoutParams flayp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            flayp2.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            mediaLayout.addView(logoLayout, flayp2);
            setGGLogo(logoLayout);
            clickViewList.add(mediaView);

        } else {
            // A ready bitmap is shown synchronously; a URL is loaded asynchronously, and showImage
            // then calls showAd if it was already requested.
            final String imageUrl = getImageUrl();
            if (nativeAd.getImageBitmap() != null) {
                showImage(mediaLayout, nativeAd.getImageBitmap());

            } else if (!TextUtils.isEmpty(imageUrl)) {
                loadImage(imageUrl, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onFailed(String url, String failDesc) {
                        Logger.d("NewYearPlaqueView", "load img failed: " + failDesc);
                        mediaReady = false;
                        adConfig.reportError("-13", failDesc, "", "");
                    }

                    @Override
                    public void onSuccess(String url, Bitmap bitmap) {
                        Logger.d("NewYearPlaqueView", "load img Success url:" + url);
                        nativeAd.setImageBitmap(bitmap);
                        showImage(mediaLayout, bitmap);
                    }
                });
            } else {
                // With neither bitmap nor URL the ad cannot show: error -12 is reported and
                // mediaReady stays false.
                mediaReady = false;
                adConfig.reportError("-12", "image url is null", "", "");
            }
        }

        String desc = "";
        if (!TextUtils.isEmpty(nativeAd.getDesc())) {
            desc = nativeAd.getDesc();
        }
        if (!TextUtils.isEmpty(desc)) {
            tv_desc.setText(desc);
        } else {
            // INVISIBLE rather than GONE keeps the description's space, so the layout does not
            // shift.
            tv_desc.setVisibility(INVISIBLE);
        }
        // An empty button text gets a default label, which then goes through the style-16 line
        // split as well.
        String btnDesc = nativeAd.getButtonText();
        if (TextUtils.isEmpty(btnDesc)) {
            btnDesc = "点击查看";
        }
        btnDesc = formatText(btnDesc);
        tv_btn.setText(btnDesc);
        clickViewList.add(tv_btn);

        // The title view is optional in the layout; when it exists it gets a default text if the
        // ad has none, and it is also made clickable.
        if (tv_title != null) {
            tv_title.setText(TextUtils.isEmpty(nativeAd.getTitle()) ? "猜你喜欢" : nativeAd.getTitle());
            clickViewList.add(tv_title);
        }
        // Hidden here; showAd reveals it either at once or after the configured delay.
        closeView.setVisibility(INVISIBLE); // 修改系统关闭按钮不显示
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAd();
            }
        });

        nativeAd.setEventListener(new NativeData.EventListener() {
        });
        // Stretches the inner constraint layout to the dialog's size on each layout pass. The
        // listener is removed only once the child is at least as large in both dimensions; for
        // example, a parent of 1000x600 with a child of 900x600 gets resized, and the next pass
        // finds them equal and removes it.
        dialogLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int parentWidth = dialogLayout.getWidth();
                int parentHeight = dialogLayout.getHeight();
                View constraintLayout = dialogLayout.findViewById(ResourceId.constraintLayout);
                final ViewGroup.LayoutParams layoutParams = constraintLayout.getLayoutParams();

                int width = constraintLayout.getWidth();
                int height = constraintLayout.getHeight();

                if (width < parentWidth || height < parentHeight) {
                    layoutParams.width = parentWidth;
                    layoutParams.height = parentHeight;
                    constraintLayout.setLayoutParams(layoutParams);
                } else {
                    //请注意这里一定要remove,onGlobalLayout会执行多次

                    dialogLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        if (clickViewBinder != null) {
            nativeAd.bindViews(clickViewBinder.build(), clickViewList, (FrameLayout.LayoutParams) dialogLayout.getLayoutParams());
        }

        // At this point clickViewList holds dialogLayout, the media view if there is one, the
        // button and the title if present.
        nativeAd.registerView((ViewGroup) dialogLayout, clickViewList, dialogLayout.getLayoutParams());

    }

    /**
     * onClose is reported before the base class closes the view. The button pulse is then
     * cancelled and the background bitmap recycled once; an already recycled one is left as it is.
     */
    @Override
    public void closeAd() {
        // adConfig is checked for null before setClosed is called on it.
        if (adConfig != null) {
            adConfig.setClosed();
        }
        super.closeAd();
        if (animSet != null) {
            animSet.cancel();
        }

        if (bgBitmap != null) {
            if (!bgBitmap.isRecycled()) {
                bgBitmap.recycle();
                // Clearing the field makes a repeated closeAd skip the recycle.
                bgBitmap = null;
            }
        }
    }

    @Override
    public void showAd(AdConfig config, AdListener listener) {
        // The listener, config and pending flag are stored before the readiness check, so a
        // deferred call from showImage can reuse them.
        adListener = listener;
        showPending = true;
        adConfig = config;
        if (!mediaReady) {
            return;
        }
        // An already attached view is only logged and not attached a second time.
        if (getParent() != null) {
            Logger.e("NewYearPlaqueView", "不知道从哪里来的parent：" + this);
            return;
        }
        int y = 0;
        if (!TextUtils.isEmpty(adConfig.getValue("y"))) {
            y = Integer.parseInt(adConfig.getValue("y"));
        }
        FrameLayout.LayoutParams laps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        laps.gravity = Gravity.CENTER;
        setLayoutParams(laps);
        // An empty click listener makes the full-screen view consume taps on the backdrop, so they
        // neither reach views beneath nor close the ad.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        // With a null listener nothing is reported or attached, and the close button and pulse are
        // never set up.
        if (listener != null) {
            config.onShow();
            attachAdView(listener, "plaque");

            //关闭按钮显示延迟
            int delay = getDelay(config);
            if (delay > 0) {
                // The Handler is bound to the calling thread's looper, so the close button is
                // revealed on that thread after the delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeView.setVisibility(VISIBLE);
                    }
                }, delay);
            } else {
                closeView.setVisibility(VISIBLE);
            }

            View view = dialogLayout.findViewById(ResourceId.btn_layout);
            animSet = new AnimatorSet();

            // The button area pulses to 80% scale and back once per second and repeats until
            // closeAd cancels it.
            ObjectAnimator animatorx = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.8f, 1f);
            ObjectAnimator animatory = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.8f, 1f);
            animatorx.setRepeatCount(ValueAnimator.INFINITE);
            animatory.setRepeatCount(ValueAnimator.INFINITE);
            // The duration set on the AnimatorSet applies to both child animators, so each pulse
            // cycle takes 1000 ms.
            animSet.setDuration(1000);
            animSet.play(animatorx).with(animatory);
            animSet.start();
        }
    }
}

/*
 * Builds a full-screen native "plaque" ad overlay and shows it. createView picks a dialog layout
 * from the configured sub-style and fills in the title, description and call-to-action texts. It
 * places either the ad's own media view or a loaded image in a ratio-sized container, with a
 * blurred background and a source/logo badge on top, then registers the click views with the
 * NativeAd. showAd only attaches the overlay once mediaReady is true; if the image is still
 * loading, addMediaImage calls showAd again with the stored config and listener when it arrives.
 * The close button stays invisible until a configurable delay after showing, and closeAd stops the
 * button pulse animation.
 */
package com.brilavan.ad.nat.plaque;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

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
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.image.ImageLoader;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class NativePlaqueView extends BaseAdView {
    private static final String TAG = "NewNativePlaqueView";
    /**
     * Root of the inflated sub-style layout. createView adds it as this view's only child, which
     * is what showAd's getChildCount() == 1 check relies on.
     */
    private View dialogView;
    /**
     * Collects the resource ids of media, logo, icon, title, text and button views; createView
     * passes its built result to NativeAd.bindViews.
     */
    private NativeViewBinder mediaHelper;
    /**
     * True once a media view or image bitmap is in place. showAd returns early while it is false,
     * and load failures set it back to false.
     */
    private boolean mediaReady;
    private int layoutRes;
    private int screenWidth;
    private int screenHeight;
    private int orientation;
    private TextView ctaButton;
    private ImageView closeButton;
    private LinearLayout logoLayout;
    /**
     * Top margin in pixels parsed from the "y" config value. It is applied only when positive, and
     * it pins the dialog to the top instead of centring it.
     */
    private int topOffset;
    /**
     * Set by showAd even when media is not ready, so that addMediaImage knows to retry the show
     * after an asynchronous image load.
     */
    private boolean showPending;
    private AdListener adListener;
    /**
     * Views that count as ad clicks (the dialog layout, the title bar, the media view and the
     * CTA), passed to both bindViews and registerView.
     */
    private List<View> clickViews;
    private int subStyle;
    /**
     * Counts passes of the landscape pre-draw listener; the listener removes itself on its third
     * pass.
     */
    private int preDrawCount;
    /**
     * Infinite CTA pulse started in createView for every sub-style except 15. It is kept so
     * closeAd can cancel it.
     */
    private AnimatorSet pulseSet;

    public NativePlaqueView(@NonNull Context context, @NonNull NativeAd nativeAd) {
        super(context, nativeAd);
    }

    /**
     * A negative "xdelay" falls back to 1000 ms. For example, -1 gives 1000, while 0 gives 0, and
     * showAd then makes the close button visible at once.
     */
    private int getCloseButtonDelay(AdConfig conf) {
        int xDelay = conf.getInt("xdelay");
        return xDelay < 0 ? 1000 : xDelay;
    }

    /**
     * Fills the whole media container behind the main image. A null bitmap gives a plain
     * half-transparent black view whose image can be set later by an async load.
     */
    private ImageView createBackgroundView(Context context, Bitmap bgBitmap) {
        ImageView background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        background.setTag("bgImage");
        if (bgBitmap != null) {
            background.setImageBitmap(bgBitmap);
        } else {
            background.setBackgroundColor(Color.parseColor("#80000000"));
        }

        return background;
    }

    /**
     * Places a loaded bitmap as the main media image, then marks media ready and replays a pending
     * showAd. A null bitmap reports error "-13" and leaves mediaReady false, so the ad is never
     * attached.
     */
    private void addMediaImage(final RatioFrameLayout mediaContainer, Bitmap imgBitmap) {
        if (imgBitmap == null) {
            Logger.d(TAG, "load img failed: bitmap is null");
            mediaReady = false;
            adConfig.reportError("-13", "");
            return;
        }
        ImageView mediaView = new ImageView(getContext());
        mediaView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mediaView.setImageBitmap(imgBitmap);
        mediaView.setId(ResourceId.img_big);
        FrameLayout.LayoutParams layoutParams;
        final int bitmapWidth = imgBitmap.getWidth();
        final int bitmapHeight = imgBitmap.getHeight();
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // A small square image keeps its own pixel size instead of stretching. For example,
        // 100x100 stays 100x100, while 100x200 or 200x200 fill the container.
        if (bitmapWidth == bitmapHeight
                && (bitmapWidth < 150.0F || bitmapHeight < 150.0F)) {
            layoutParams.width = bitmapWidth;
            layoutParams.height = bitmapHeight;
        }
        // Sub-styles outside 9–17 size the container to the image aspect ratio, so 1920x1080 gives
        // about 1.78. Style 15 keeps the layout's ratio and instead gets padding and a framed
        // background; 9–14 are left as laid out.
        if(subStyle < 9 || subStyle > 17){
            mediaContainer.setRatio(1.0F * bitmapWidth / bitmapHeight);
        }else if(subStyle == 15){
            int vPadding = DensityUtils.dip2px(getContext(), 4);
            int hPadding = DensityUtils.dip2px(getContext(), 2);
            mediaView.setPadding(hPadding, vPadding, hPadding, vPadding);
            mediaView.setBackgroundResource(ResourceDrawable.plaque_media_bg15);
        }
        Logger.d(TAG, "substyle="+subStyle+" -- Ratio=" + mediaContainer.getRatio());
        // Every style except 15 stores a mutable RGB_565 copy on the ad and builds the blurred
        // background from it. Style 15 gets no background layers.
        if(subStyle != 15){
            Bitmap copyBitmap = imgBitmap.copy(Bitmap.Config.RGB_565, true);
            nativeAd.setImageBitmap(copyBitmap);
            setMediaBackground(mediaContainer, copyBitmap);
        }

        // The background and mask are added by setMediaBackground before this line, so the media
        // image is drawn above them; the logo is added after it so it sits on top.
        mediaContainer.addView(mediaView, layoutParams);
        FrameLayout.LayoutParams logoLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoLp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        mediaContainer.addView(logoLayout, logoLp);
        setGGLogo(logoLayout);
        mediaReady = true;
        if(showPending){
            showAd(adConfig, adListener);
        }
    }

    private void loadImage(String url, ImageLoader.ImageLoadCallback listener) {
        ImageLoader.getInstance().loadBitmap(getContext(), url, listener);
    }

    /**
     * Adds background layers beneath the media: the image itself, centre-cropped, and a stretched
     * blur drawable over it. With no bitmap, it loads the ad's image URL into an initially blank
     * background, or falls back to a plain colour when there is no URL.
     */
    private void setMediaBackground(final RatioFrameLayout mediaContainer, Bitmap bitmap) {
        if (bitmap != null) {
            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();

            switch (orientation) {
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    if(subStyle < 9 || subStyle > 17) {
                        // In portrait, a wide and large enough image (ratio at least 1.25, both
                        // sides at least 150 px) gets no background. For example, 600x400 (1.5)
                        // adds nothing. 400x400 (1.0) forces the container to 1.25 and adds the
                        // blurred fill so the image letterboxes over it.
                        if (bitmapWidth / bitmapHeight >= 1.25F && bitmapWidth >= 150.0F && bitmapHeight >= 150.0F) {
                        } else {
                            Logger.d(TAG, "screenOrientation is SCREEN_ORIENTATION_PORTRAIT, ratio=" + 1.25F);
                            mediaContainer.setRatio(1.25F);
                            ImageView bgView = createBackgroundView(getContext(), bitmap);
                            bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            mediaContainer.addView(bgView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                            ImageView mask = new ImageView(getContext());
                            mask.setScaleType(ImageView.ScaleType.FIT_XY);
                            mask.setImageResource(ResourceDrawable.blur);
                            FrameLayout.LayoutParams maskLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            mediaContainer.addView(mask, maskLP);
                        }
                    }else {
                        mediaContainer.addView(createBackgroundView(getContext(), bitmap), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                        ImageView mask = new ImageView(getContext());
                        mask.setScaleType(ImageView.ScaleType.FIT_XY);
                        mask.setImageResource(ResourceDrawable.blur);
                        FrameLayout.LayoutParams maskLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        mediaContainer.addView(mask, maskLP);
                    }
                    break;

                // Landscape always gets the background and mask, regardless of the image's shape.
                default:
                    mediaContainer.addView(createBackgroundView(getContext(), bitmap), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    ImageView maskh = new ImageView(getContext());
                    maskh.setScaleType(ImageView.ScaleType.FIT_XY);
                    maskh.setImageResource(ResourceDrawable.blur);
                    FrameLayout.LayoutParams maskLPh = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mediaContainer.addView(maskh, maskLPh);
                    break;
            }

        } else {
            // Reached when createView passes the ad's media view together with a null cached
            // bitmap. The layers are added first so that the async result only has to set the
            // image on bgView.
            final String url = getImageUrl();
            if (!TextUtils.isEmpty(url)) {
                ImageView bgView = createBackgroundView(getContext(), null);
                mediaContainer.addView(bgView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                ImageView mask = new ImageView(getContext());
                mask.setScaleType(ImageView.ScaleType.FIT_XY);
                mask.setImageResource(ResourceDrawable.blur);
                FrameLayout.LayoutParams maskLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mediaContainer.addView(mask, maskLP);

                loadImage(url, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onFailed(String url, String message) {
                        Logger.d(TAG, "load bgimg failed: " + message);
                        // On failure the background and mask views stay in place and the container
                        // colour shows behind them.
                        mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                    @Override
                    public void onSuccess(String imgUrl, Bitmap bitmap) {
                        if (bitmap == null) {
                            Logger.d(TAG, "load bgimg failed: bitmap is null");
                            mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
                            return;
                        }
                        Logger.d(TAG, "load bgimg Success");
                        // The loaded bitmap is cached on the ad, so a later rebuild passes it
                        // straight in instead of reloading.
                        nativeAd.setImageBitmap(bitmap);
                        bgView.setImageBitmap(bitmap);
                    }
                });
            } else {
                mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        Logger.d(TAG, "setMediaBG end");
    }

    /**
     * Used only for style 15 with an ad-supplied media view. It pushes the media 44 dp further
     * down, shrinks the top section to its content by removing its weight, and lets the bottom
     * section fill the remaining height. The casts assume the layout's parents are a
     * RelativeLayout and LinearLayouts.
     */
    private void setDialog15TopLayoutParams(RatioFrameLayout media){
        RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams)media.getLayoutParams();
        rllp.topMargin = rllp.topMargin + DensityUtils.dip2px(getContext(), 44);
        media.setLayoutParams(rllp);
        RelativeLayout topLayout = dialogView.findViewById(ResourceId.top_layout);
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)topLayout.getLayoutParams();
        lllp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lllp.weight = 0;
        topLayout.setLayoutParams(lllp);
        RelativeLayout bottomLayout = dialogView.findViewById(ResourceId.bottom_layout);
        LinearLayout.LayoutParams lllp1 = (LinearLayout.LayoutParams)bottomLayout.getLayoutParams();
        lllp1.height = ViewGroup.LayoutParams.MATCH_PARENT;
        bottomLayout.setLayoutParams(lllp1);
    }

    @Override
    protected void createView() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics realMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(realMetrics);
        clickViews = new ArrayList<>();
        subStyle = adConfig.getSubStyle();
        switch (subStyle) {
            case 1:
                layoutRes = ResourceLayout.native_plaque_dialog1;
                break;
            case 2:
                layoutRes = ResourceLayout.native_plaque_dialog2;
                break;
            // Any unlisted sub-style (for example 16, 17 or 18) is rewritten to 3 in the config
            // and then falls through to case 3, so the later checks against subStyle see 3. Styles
            // 19–21 share the style-3 layout and differ only in close-button size.
            default:
                adConfig.setValue("subStyle", "3");
                subStyle = 3;
            case 3:
            case 19:
            case 20:
            case 21:
                layoutRes = ResourceLayout.native_plaque_dialog3;
                break;
            case 4:
                layoutRes = ResourceLayout.native_plaque_dialog4;
                break;
            case 5:
                layoutRes = ResourceLayout.native_plaque_dialog5;
                break;
            case 6:
                layoutRes = ResourceLayout.native_plaque_dialog6;
                break;
            case 7:
                layoutRes = ResourceLayout.native_plaque_dialog7;
                break;
            case 8:
                layoutRes = ResourceLayout.native_plaque_dialog8;
                break;
            case 9:
            case 10:
                layoutRes = ResourceLayout.native_plaque_dialog910;
                break;
            case 11:
            case 12:
                layoutRes = ResourceLayout.native_plaque_dialog1112;
                break;
            case 13:
            case 14:
                layoutRes = ResourceLayout.native_plaque_dialog1314;
                break;
            case 15:
                layoutRes = ResourceLayout.native_plaque_dialog15;
                break;
        }

        // Half-transparent black backdrop for the full-screen overlay behind the dialog.
        this.setBackgroundColor(Color.parseColor("#80000000"));
        dialogView = LayoutInflater.from(getContext()).inflate(layoutRes, null);

        final TextView titleView = dialogView.findViewById(ResourceId.title_text);
        closeButton = dialogView.findViewById(ResourceId.close_view);
        final RatioFrameLayout mediaLayout = dialogView.findViewById(ResourceId.fl_mediaViewContainer);
        TextView descView = dialogView.findViewById(ResourceId.desc_text);
        ctaButton = dialogView.findViewById(ResourceId.dialog_btn);
        DYButtonView dyButtonView = dialogView.findViewById(ResourceId.dialog_dy_btn);
        // Some layouts have a DYButtonView instead of a plain button. Its inner TextView is given
        // the dialog_btn id so the binder's button id and the later text and click setup find it.
        if (ctaButton == null && dyButtonView != null) {
            ctaButton = dyButtonView.getButtonView();
            ctaButton.setId(ResourceId.dialog_btn);
        }

        // Created here but filled by setGGLogo only when media is placed, because it must be added
        // as a child of the media container.
        logoLayout = new LinearLayout(getContext());
        logoLayout.setOrientation(LinearLayout.HORIZONTAL);
        logoLayout.setId(ResourceId.logo_view);

        mediaHelper = new NativeViewBinder(dialogView);
        mediaHelper.setMediaViewId(ResourceId.fl_mediaViewContainer);
        mediaHelper.setLogoViewId(ResourceId.logo_view);
        mediaHelper.setButtonId(ResourceId.dialog_btn);

        screenWidth = realMetrics.widthPixels;
        screenHeight = realMetrics.heightPixels;
        // Orientation comes from the display size rather than the activity. In landscape the media
        // container fills the dialog height, and the pre-draw listener below derives the width.
        if (screenWidth > screenHeight) {
            Logger.d(TAG, "横屏");
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            ViewGroup.LayoutParams layoutParams = mediaLayout.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mediaLayout.setLayoutParams(layoutParams);
        } else {
            Logger.d(TAG, "竖屏");
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        mediaLayout.setScreenOrientation(orientation);

        View pTitleView = dialogView.findViewById(ResourceId.p_titleveiw);
        final View dialogLayout = dialogView.findViewById(ResourceId.dialog_layout);

        clickViews.add(dialogLayout);
        if (pTitleView != null) {
            // Styles 10, 12 and 14 hide the title bar and remove the dialog's top margin. Every
            // other style makes the title bar clickable.
            if(subStyle != 10 && subStyle != 12 && subStyle != 14) {
                clickViews.add(pTitleView);
            }else{
                pTitleView.setVisibility(GONE);
                RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams)dialogLayout.getLayoutParams();
                rllp.topMargin = 0;
                dialogLayout.setLayoutParams(rllp);
            }
        }
        // Style 15 shows the ad icon only when there is an icon URL. The bitmap is loaded
        // asynchronously, stored in iconBitmap and shown in img_icon; a failed load leaves the
        // icon view empty.
        if(subStyle == 15){
            String iconUrl = nativeAd.getIconUrl();
            if(!TextUtils.isEmpty(iconUrl)){
                final ImageView iconView = dialogView.findViewById(ResourceId.img_icon);
                iconView.setVisibility(VISIBLE);
                mediaHelper.setIconViewId(ResourceId.img_icon);
                ImageLoader.getInstance().loadBitmap(getContext(), iconUrl, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onFailed(String url, String msg) {

                    }

                    @Override
                    public void onSuccess(String url, Bitmap bitmap) {
                        if(iconView != null){
                            iconBitmap = bitmap;
                            iconView.setImageBitmap(iconBitmap);
                        }
                    }
                });
            }
            if(dyButtonView != null){
                dyButtonView.setButtonColor(Color.parseColor("#0099FF"));
                dyButtonView.setRipplesColor(Color.parseColor("#800099FF"));
            }
        }else {
            // The CTA pulses 1.0 → 0.8 → 1.0 once a second until closeAd cancels it. Style 15 uses
            // button colours instead.
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(ctaButton, "scaleX", 1.0f, 0.8f, 1.0f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(ctaButton, "scaleY", 1.0f, 0.8f, 1.0f);
            animatorX.setRepeatCount(ObjectAnimator.INFINITE);
            animatorY.setRepeatCount(ObjectAnimator.INFINITE);
            set.setDuration(1000);
            set.play(animatorX).with(animatorY);
            set.start();
            pulseSet = set;
        }

        View mediaView = nativeAd.getMediaView();
        String desc = "";
        // The ad network supplied its own media view. It is ready at once, uses a fixed 1.6
        // container ratio, and is detached from any earlier parent because a view can only have
        // one parent.
        if (mediaView != null) {
            mediaReady = true;
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            mediaLayout.setRatio(1.6F);
            Logger.d(TAG, "createView has mediaView, ratio=" + 1.6F);
            // The background is added before the media view so that it is drawn beneath it.
            setMediaBackground(mediaLayout, nativeAd.getImageBitmap());
            mediaLayout.addView(mediaView, layoutParams);

            FrameLayout.LayoutParams logoLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            logoLp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            mediaLayout.addView(logoLayout, logoLp);
            setGGLogo(logoLayout);
            if(subStyle == 15){
                setDialog15TopLayoutParams(mediaLayout);
            }
            clickViews.add(mediaView);
        } else {
            // Without a media view, a cached bitmap is placed synchronously. Otherwise the image
            // URL loads asynchronously and addMediaImage runs on success; with neither, error
            // "-12" is reported and the ad stays unready.
            final String url = getImageUrl();
            if (nativeAd.getImageBitmap() != null) {
                addMediaImage(mediaLayout, nativeAd.getImageBitmap());
            } else if (!TextUtils.isEmpty(url)) {
                loadImage(url, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onFailed(String imgUrl, String message) {
                        Logger.d(TAG, "load img failed: " + message);
                        mediaReady = false;
                        adConfig.reportError("-13", message, "", "");
                    }

                    @Override
                    public void onSuccess(String imgUrl, Bitmap bitmap) {
                        Logger.d(TAG, "load img Success url:" + imgUrl);
                        nativeAd.setImageBitmap(bitmap);
                        addMediaImage(mediaLayout, bitmap);
                    }
                });
            } else {
                mediaReady = false;
                adConfig.reportError("-12", "image url is null", "", "");
            }
        }

        if(!TextUtils.isEmpty(nativeAd.getDesc())){
            desc = nativeAd.getDesc();
        }
        // Title and button text fall back to fixed default strings when the ad gives none.
        String title = "猜你喜欢";
        if(!TextUtils.isEmpty(nativeAd.getTitle())){
            title = nativeAd.getTitle();
        }
        String btnStr = "点击查看";
        if(!TextUtils.isEmpty(nativeAd.getButtonText())){
            btnStr = nativeAd.getButtonText();
        }
        if (titleView != null) {
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            mediaHelper.setTitleId(ResourceId.title_text);
        }
        // The title is never empty here, so this block always runs. Styles 3 and 6 join the title
        // and description with two spaces (title "A" and an empty description give "A  "); the
        // other styles show the description, or the title if there is none.
        if (!TextUtils.isEmpty(desc) || !TextUtils.isEmpty(title)) {
            if(subStyle == 3 || subStyle == 6){
                desc = title + "  " +desc;
            }else{
                if(TextUtils.isEmpty(desc)){
                    desc = title;
                }
            }

            if(descView != null) {
                descView.setVisibility(VISIBLE);
                descView.setText(desc);
                mediaHelper.addTextViewId(ResourceId.desc_text);
            }
        }

        if (ctaButton != null) {
            clickViews.add(ctaButton);
            ctaButton.setText(btnStr);
            mediaHelper.addTextViewId(ctaButton.getId());
        }
        // An empty click listener makes the overlay clickable, so taps outside the dialog are
        // consumed instead of reaching views beneath it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Styles 19–21 shrink the close button's touch area: 11 dp with no padding and 10 dp
        // margins, 15 dp with 1 dp padding and 8 dp margins, or 20 dp with 4 dp padding and 5 dp
        // margins. onAdClick restores it to 25 dp.
        int closePadding = 0, width = 0, closeMargin = 0;
        if(subStyle == 19){
            width = DensityUtils.dip2px(getContext(), 11);
            closeMargin = DensityUtils.dip2px(getContext(), 10);
            Logger.d(TAG, "关闭按钮点击范围11dp");
        }else if(subStyle == 20){
            width = DensityUtils.dip2px(getContext(), 15);
            closePadding = DensityUtils.dip2px(getContext(), 1);
            closeMargin = DensityUtils.dip2px(getContext(), 8);
            Logger.d(TAG, "关闭按钮点击范围15dp");
        }else if(subStyle == 21){
            width = DensityUtils.dip2px(getContext(), 20);
            closePadding = DensityUtils.dip2px(getContext(), 4);
            closeMargin = DensityUtils.dip2px(getContext(), 5);
            Logger.d(TAG, "关闭按钮点击范围20dp");
        }else{
            Logger.d(TAG, "关闭按钮点击范围按样式布局大小");
        }

        if(width > 0){
            // The cast needs the close button to sit in a LinearLayout. If it does not, the
            // exception is swallowed and the layout's own size stays.
            try {
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)closeButton.getLayoutParams();
                p.width = width;
                p.height = width;
                p.topMargin = closeMargin;
                p.bottomMargin = closeMargin;
                closeButton.setLayoutParams(p);
                closeButton.setPadding(closePadding, closePadding, closePadding, closePadding);
            }catch (Exception e){

            }
        }
        // Hidden until showAd reveals it after the configured delay.
        closeButton.setVisibility(View.INVISIBLE);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAd();
            }
        });

        nativeAd.setEventListener(new NativeData.EventListener() {
        });

        // The dialog's params: full width and wrapped height in portrait, or wrapped width and
        // full height in landscape (set below).
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            Logger.d(TAG, "mediaLayout.getViewTreeObserver");
            preDrawCount = 0;

            if (subStyle == 2 || subStyle == 5) {
                final View dialogLayout2 = dialogView.findViewById(ResourceId.dialog_layout_2);
                if(dialogLayout2 != null){
                    ViewGroup.LayoutParams viewParams = dialogLayout2.getLayoutParams();
                    viewParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    dialogLayout2.setLayoutParams(viewParams);
                }
            }
            // In landscape, size the dialog to the media width, but at least 9/10 of the dialog height
            mediaLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // The listener is removed on the third pass (count 2) but still resizes during
                    // that pass. Each pass returns false, which cancels that frame's draw so the
                    // new sizes apply before anything is shown.
                    if(preDrawCount > 1) {
                        mediaLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    }

                    ViewGroup.LayoutParams lp = dialogLayout.getLayoutParams();
                    if (lp != null) {
                        int leftPadding = dialogLayout.getPaddingLeft();
                        int rightPadding = dialogLayout.getPaddingRight();

                        int w = 0;
                        if(subStyle < 9 || subStyle > 17) {
                            w = leftPadding + rightPadding + mediaLayout.getWidth();
                        }
                        else{
                            w = leftPadding + rightPadding + mediaLayout.getWidth() + DensityUtils.dip2px(getContext(), 10)*2;
                        }
                        // Worked example: dialog height 1000 gives a minimum of 900. With 20 px
                        // padding on each side and media width 600, w is 640, below 900. The media
                        // becomes 900 − 40 = 860 wide, its ratio becomes 860 / height, and the
                        // dialog becomes 900 wide. Styles 9–17 also reserve 10 dp on each side.
                        int layoutMinWidth = dialogView.getHeight() * 9 / 10;
                        ViewGroup.LayoutParams mediaParams = mediaLayout.getLayoutParams();

                        Logger.d(TAG, "mediaLayout.getWidth=" + w + " -- getHeight=" + mediaLayout.getHeight() + " -- ratio=" + mediaLayout.getRatio());
                        Logger.d(TAG, "w=" + w + " -- layoutMinWidth=" + layoutMinWidth);

                        if (w < layoutMinWidth) {
                            if(subStyle < 9 || subStyle > 17) {
                                w = layoutMinWidth - leftPadding - rightPadding;
                            }
                            else{
                                w = layoutMinWidth - leftPadding - rightPadding - DensityUtils.dip2px(getContext(), 10)*2;
                            }
                            mediaParams.width = w;
                            Logger.d(TAG, "mediaLayout.width=" + w);
                            mediaLayout.setRatio(1f * w / mediaLayout.getHeight());
                            mediaLayout.setLayoutParams(mediaParams);
                            w = layoutMinWidth;
                        } else {
                            // When the measured shape differs from the target ratio by more than
                            // 1, the width is recomputed from height × ratio and the ratio is
                            // cleared. For example, 1200x400 (3.0) against ratio 1.6 becomes 640
                            // wide.
                            float wh = (float) mediaLayout.getWidth() / mediaLayout.getHeight();

                            if (mediaLayout.getRatio() != 0 &&
                                    (wh > mediaLayout.getRatio() + 1 || wh < mediaLayout.getRatio() - 1)) {
                                mediaParams.width = (int) (mediaLayout.getHeight() * mediaLayout.getRatio());
                                mediaLayout.setRatio(0);
                                mediaLayout.setLayoutParams(mediaParams);
                                if(subStyle < 9 || subStyle > 17) {
                                    w = mediaParams.width + leftPadding + rightPadding;
                                }
                                else{
                                    w = mediaParams.width + leftPadding + rightPadding + DensityUtils.dip2px(getContext(), 10)*2;
                                }
                            }
                        }
                        lp.width = w;
                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        dialogLayout.setLayoutParams(lp);
                    }
                    preDrawCount++;
                    return false;
                }
            });
        }
        // Style 15 fills the height below the status bar; the other styles are centred in the
        // overlay.
        if(subStyle == 15){
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.topMargin = StatusBarUtils.getStatusBarHeight(getContext());
        }else{
            lp.gravity = Gravity.CENTER;
        }
        addView(dialogView, lp);

        // mediaHelper is always set earlier in this method, so this branch always runs. The cast
        // holds because dialogView was just added to this FrameLayout.
        if (mediaHelper != null) {
            nativeAd.bindViews(mediaHelper.build(), clickViews, (FrameLayout.LayoutParams) dialogView.getLayoutParams());
        }
        nativeAd.registerView((ViewGroup) dialogView, clickViews, dialogView.getLayoutParams());
    }

    @Override
    public void closeAd() {
        if(adConfig != null) {
            adConfig.setClosed();
        }
        super.closeAd();
        if (pulseSet != null) {
            pulseSet.cancel();
        }
    }

    @Override
    public void onAdClick() {
        super.onAdClick();
        try {
            if (subStyle == 19 || subStyle == 20 || subStyle == 21) {
                int width = DensityUtils.dip2px(getContext(), 25);
                int padding = DensityUtils.dip2px(getContext(), 6);
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) closeButton.getLayoutParams();
                p.width = width;
                p.height = width;
                p.topMargin = DensityUtils.dip2px(getContext(), 5);
                p.bottomMargin = 0;
                closeButton.setLayoutParams(p);
                closeButton.setPadding(padding, padding, padding, padding);
                Logger.d(TAG, "关闭按钮点击范围还原25dp");
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void setGGLogo(LinearLayout logoLayout) {
        if (!TextUtils.isEmpty(nativeAd.getAdSource())) {
            TextView sourceTV = new TextView(getContext());
            sourceTV.setId(ResourceId.tv_source);
            sourceTV.setBackgroundColor(Color.parseColor("#80000000"));
            sourceTV.setText(nativeAd.getAdSource());
            sourceTV.setPadding(DensityUtils.dip2px(getContext(), 5), 0, DensityUtils.dip2px(getContext(), 5), 0);
            sourceTV.setGravity(Gravity.CENTER);
            sourceTV.setTextColor(Color.WHITE);
            sourceTV.setTextSize(10);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(subStyle == 15){
                lp.bottomMargin = DensityUtils.dip2px(getContext(), 5);
                lp.rightMargin = DensityUtils.dip2px(getContext(), 37);
            }
            else{
                lp.rightMargin = DensityUtils.dip2px(getContext(), 35);
            }
            logoLayout.addView(sourceTV, lp);
        }

        ImageView logoView = new ImageView(getContext());
        if (nativeAd.getLogoBitmap() != null) {
            logoView.setImageBitmap(nativeAd.getLogoBitmap());
        } else {
            logoView.setImageResource(ResourceDrawable.bg_guanggao_vigame);
        }
        LinearLayout.LayoutParams coverLp = new LinearLayout.LayoutParams(DensityUtils.dip2px(getContext(), 30), DensityUtils.dip2px(getContext(), 15));
        if(subStyle == 15){
            coverLp.bottomMargin = DensityUtils.dip2px(getContext(), 5);
            coverLp.rightMargin = DensityUtils.dip2px(getContext(), 2);
        }
        logoView.setId(ResourceId.img_logo);
        logoLayout.addView(logoView, coverLp);
    }

    @Override
    public void showAd(AdConfig adConfig, AdListener adListener) {
        this.adListener = adListener;
        showPending = true;
        this.adConfig = adConfig;
        if(!mediaReady){
            return;
        }
        if (getParent() != null) {
            Logger.e(TAG, "不知道从哪里来的parent：" + this);
            return;
        }
        // A non-empty "y" must be an integer, because parseInt throws on anything else. Only
        // positive values move the dialog.
        if (!TextUtils.isEmpty(this.adConfig.getValue("y"))) {
            topOffset = Integer.parseInt(adConfig.getValue("y"));
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        if (getChildCount() == 1) {
            if (topOffset > 0) {
                FrameLayout.LayoutParams lpInner = (FrameLayout.LayoutParams) getChildAt(0).getLayoutParams();
                lpInner.gravity = Gravity.CENTER_HORIZONTAL;
                lpInner.topMargin = topOffset;
            }
        }
        setLayoutParams(lp);

        int closeDelay = getCloseButtonDelay(adConfig);
        if (closeDelay > 0) {
            // The Handler is bound to the calling thread's looper, so the close button appears on
            // that thread after closeDelay ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }, closeDelay);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }

        // Style 15 slides the dialog up from one full screen height below its place over 500 ms.
        if(subStyle == 15){
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(dialogView.findViewById(ResourceId.dialog_layout), "translationY", screenHeight, 0);
            objectAnimator.setDuration(500);
            objectAnimator.start();
        }

        // onShow is reported on the config before the view is attached through attachAdView with
        // the "plaque" type.
        adConfig.onShow();
        attachAdView(adListener, "plaque");
    }
}

/*
 * Renders a native ad as a banner whose height and layout depend on the ad's sub-style number.
 * createView inflates the layout and points the view binder at its ids. showAd then either fills
 * that layout through initData for sub-styles below 6, or clears it and builds a bare template
 * holder through buildLayout. initData sizes the media area from the screen width, a 120dp text
 * column and the banner height. It shows a media view, a scaled image or a loaded icon, pulses the
 * action button, and registers that button and the whole view as click targets with the ad.
 * closeAd stops the pulse and recycles the bitmap copy this view owns.
 */
package com.brilavan.ad.nat.plaque;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavan.ad.R;
import com.brilavan.ad.common.ADManager;
import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdListener;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.nat.binder.NativeViewBinder;
import com.brilavan.ad.widget.BaseAdView;
import com.brilavan.core.app.ActivityHolder;
import com.brilavan.core.common.image.ImageLoader;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.ScreenSize;
import com.brilavan.core.common.utils.ScreenUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * showAd and initData read nativeAd and its ad params directly, so the ad must be present before
 * either runs.
 */
public class MixNativeBannerView extends BaseAdView {

    private ViewGroup rootView;

    private TextView titleView;

    private TextView descView;

    private TextView actionButton;

    private TextView sourceView;

    private ImageView bigImage;


    private ImageView blurImage;

    private RelativeLayout bigLayout;

    /**
     * Mutable RGB_565 copy made by this view for the background image; it is owned here and
     * recycled, then nulled, in closeAd so a second close skips it.
     */
    private Bitmap blurBitmap;

    /**
     * Width in pixels of the current activity's screen, refreshed on every initData call and used
     * to cap the media width.
     */
    private int screenWidth;
    private FrameLayout mediaContainer;
    private TextView secondButton;
    private ImageView logoView;
    private ImageView closeButton;
    private NativeViewBinder nativeHelper;
    /**
     * Kept so closeAd can cancel the infinitely repeating pulse; it stays null until initData has
     * run.
     */
    private AnimatorSet pulseSet;

    public MixNativeBannerView(Context context, NativeAd data) {
        super(context, data);
    }

    @Override
    protected void createView() {
        // Inflated without a parent, so the layout root's own params are dropped and the next line
        // supplies match-parent params; the binder and the cast in initData rely on these
        // FrameLayout params.
        rootView = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.mix_native_all_banner,null);
        addView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        titleView = findViewById(R.id.mix_tv_tittle);
        descView = findViewById(R.id.mix_tv_desc);
        actionButton = findViewById(R.id.dialog_btn);

        secondButton = findViewById(R.id.mix_tv_btn1);

        sourceView = findViewById(R.id.tv_source);
        logoView = findViewById(R.id.img_logo);
        closeButton = findViewById(R.id.mix_img_close);

        bigImage = findViewById(R.id.mix_img_big);
        blurImage = findViewById(R.id.bg_img_blur);
        bigLayout = findViewById(R.id.mix_big_layout);

        mediaContainer = findViewById(R.id.fl_mediaViewContainer);
        // Built from rootView, so it resolves the button, media container and logo only within the
        // inflated layout; buildLayout replaces it for template styles.
        nativeHelper = new NativeViewBinder(rootView);

        nativeHelper.setButtonId(R.id.dialog_btn);
        nativeHelper.setMediaViewId(R.id.fl_mediaViewContainer);
        nativeHelper.setLogoViewId(R.id.logo_view);
        // Setting a listener, even one that does nothing, makes the whole banner clickable so
        // touches on it are consumed here.
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
    /**
     * Scales 1.0 to 0.8 and back on both axes every second and repeats until closeAd cancels it.
     */
    void pulseView(View pulseBtn) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(pulseBtn,
            "scaleX", 1.0f, 0.8f, 1.0f);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(pulseBtn,
            "scaleY", 1.0f, 0.8f, 1.0f);
        // Each animator repeats on its own, and the set's 1000ms duration is pushed down to both,
        // so the two axes stay in step.
        objectAnimator1.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator2.setRepeatCount(ValueAnimator.INFINITE);
        set.setDuration(1000);
        set.play(objectAnimator1).with(objectAnimator2);
        set.start();
        pulseSet = set;
    }


    @Override
    public void closeAd() {
        // The superclass runs first; the pulse cancel and bitmap recycle follow, and both are
        // guarded so a close before initData, or a repeated close, does nothing further.
        super.closeAd();
        if (pulseSet != null) {
            pulseSet.cancel();
        }
        if(blurBitmap != null && !blurBitmap.isRecycled()){
            blurBitmap.recycle();
            blurBitmap = null;
        }
    }

    /**
     * Horizontal space reserved for the title and description column; initData subtracts it from
     * the screen width when capping the media area.
     */
    int getTxtWidth() {
        return DensityUtils.dip2px(getContext(), 120f);
    }

    public void initData() {
        // Needs a current activity from the holder; the screen width it yields drives every media
        // width computed below.
        ScreenSize screenSize = ScreenUtils.getScreenSize(ActivityHolder.getInstance().getActivity());
        screenWidth = screenSize.getWidth();
        Bitmap bitmap = nativeAd.getImageBitmap();
        int subType = nativeAd.getAdParam().getSubStyle();
        int iconWidth = DensityUtils.dip2px(getContext(), 80f);
        int rootHeight = DensityUtils.dip2px(getContext(), 100f);
        Logger.debug("MixNativeBannerView", "subType:" + subType);
        // Fixed default label, replaced by the ad's own button text whenever that is non-empty.
        String btnTxt = "立即查看";
        Logger.debug("MixNativeBannerView", "btn txt:" + nativeAd.getButtonText());
        if (!TextUtils.isEmpty(nativeAd.getButtonText()))
            btnTxt = nativeAd.getButtonText();
        FrameLayout.LayoutParams param = null;
        // Each case sets the banner height (50, 80, 100, 120 or 150dp) and the number of
        // description lines; only sub-style 4 swaps to the second button, and any unknown value,
        // such as 5, falls to the 50dp single-line layout.
        switch (subType) {
            case 1:
                rootHeight = DensityUtils.dip2px(getContext(), 80f);
                secondButton.setVisibility(GONE);
                actionButton.setVisibility(VISIBLE);
                actionButton.setText(btnTxt);
                descView.setLines(2);
                param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, rootHeight);
                break;
            case 3:
                rootHeight = DensityUtils.dip2px(getContext(), 120f);
                secondButton.setVisibility(GONE);
                actionButton.setVisibility(VISIBLE);
                actionButton.setText(btnTxt);
                descView.setLines(3);
                param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, rootHeight);
                break;
            case 4:
                rootHeight = DensityUtils.dip2px(getContext(), 150f);
                secondButton.setVisibility(VISIBLE);
                actionButton.setVisibility(GONE);
                secondButton.setText(btnTxt);
                descView.setLines(3);
                param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, rootHeight);
                break;
            case 2:
                rootHeight = DensityUtils.dip2px(getContext(), 100f);
                secondButton.setVisibility(GONE);
                actionButton.setVisibility(VISIBLE);
                actionButton.setText(btnTxt);
                descView.setLines(2);
                param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, rootHeight);
                break;
            case 0:
            default:
                rootHeight = DensityUtils.dip2px(getContext(), 50f);
                secondButton.setVisibility(GONE);
                actionButton.setVisibility(VISIBLE);
                actionButton.setText(btnTxt);
                titleView.setLines(1);
                descView.setLines(1);

                param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, rootHeight);
                break;
        }
        // Sets this view's own height; rootHeight keeps the chosen pixel value for the media
        // sizing below.
        setLayoutParams(param);

        if (!TextUtils.isEmpty(nativeAd.getTitle())) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(nativeAd.getTitle());
        } else {
            titleView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(nativeAd.getAdSource())) {
            sourceView.setVisibility(VISIBLE);
            sourceView.setText(nativeAd.getAdSource());
        } else {
            sourceView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(nativeAd.getDesc())) {
            descView.setVisibility(VISIBLE);
            descView.setText(nativeAd.getDesc());
        } else {
            descView.setVisibility(GONE);
        }

        // Runs after the branch above, so an empty title turns the view visible again with a
        // placeholder; the title view therefore ends up shown in every case.
        if (TextUtils.isEmpty(nativeAd.getTitle())) {
            titleView.setVisibility(VISIBLE);
            titleView.setText("猜你喜欢");
        }
        View title_v = findViewById(R.id.mix_title_layout);
        ViewGroup.LayoutParams title_param = title_v.getLayoutParams();
        // Sub-style 4 stretches the title row across the full width because its media area does
        // not subtract the icon column.
        if (subType == 4){
            title_param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }else{
            title_param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        title_v.setLayoutParams(title_param);

        try {
            mediaContainer.removeAllViews();
            View mediaView = nativeAd.getMediaView();
            if(mediaView !=null) {
                // 16/9 is rounded to 1.78 before multiplying. Example: if 100dp is 300px,
                // media_width is 534; with a 1080px screen, 240px icon and 360px text column the
                // limit is 480, so the width drops to 480 and the button text shrinks to 10sp.
                int media_width = (int) (rootHeight * new BigDecimal(16F / 9.0F).setScale(2, RoundingMode.HALF_UP).doubleValue());
                int media_reset_width = screenWidth - iconWidth - getTxtWidth();
                if(subType == 4){
                    media_reset_width = screenWidth - getTxtWidth();
                }
                if (media_reset_width <= media_width) {
                    actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                    media_width = media_reset_width;
                }
                RelativeLayout.LayoutParams media_param = new RelativeLayout.LayoutParams(media_width, RelativeLayout.LayoutParams.MATCH_PARENT);
                media_param.rightMargin = DensityUtils.dip2px(getContext(), 4f);
                mediaContainer.setLayoutParams(media_param);
                if(bitmap != null){
                    // When the ad also carries an image, it is shown center-cropped in bigImage
                    // behind the media view; otherwise bigImage is hidden.
                    bigImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    bigImage.setImageBitmap(bitmap);
                    bigImage.setVisibility(VISIBLE);
                }else{
                    bigImage.setVisibility(GONE);
                }
                mediaContainer.setVisibility(View.VISIBLE);
                try {
                    // A View can have only one parent and addView throws if it already has one, so
                    // the media view is detached from any previous container first.
                    if (mediaView.getParent() != null) {
                        ((ViewGroup) mediaView.getParent()).removeView(mediaView);
                    }
                    mediaContainer.addView(mediaView);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }else {
                if (bitmap != null) {
                    int target_image_with = bitmap.getWidth();
                    int target_image_height = bitmap.getHeight();
                    int actual_image_width;
                    int actual_image_height;
                    // Without a media view the image is scaled to the banner height at its own
                    // aspect ratio, rounded to two decimals. Example: a 1200x628 bitmap gives
                    // 1.91, so at 300px height it wants 573px; against a 480px limit it is capped
                    // to 480 with 10sp button text.
                    int media_width = iconWidth;
                    int media_reset_width = screenWidth - media_width - getTxtWidth();
                    if(subType == 4){
                        media_reset_width = screenWidth  - getTxtWidth();
                    }
                    BigDecimal bd_target_wh = new BigDecimal((float)target_image_with / target_image_height);
                    bd_target_wh = bd_target_wh.setScale(2, RoundingMode.HALF_UP);
                    actual_image_height = rootHeight;
                    actual_image_width = (int) (actual_image_height * bd_target_wh.doubleValue());
                    // The comparison is strict, so an image exactly as wide as the limit still
                    // takes the capped branch and shrinks the button text.
                    if (media_reset_width > actual_image_width) {
                        media_width = actual_image_width;
                    } else {
                        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                        media_width = media_reset_width;
                    }
                    ImageView mediaView2 = new ImageView(getContext());
                    mediaView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    mediaView2.setImageBitmap(nativeAd.getImageBitmap());
                    mediaView2.setId(R.id.img_big);
                    RelativeLayout.LayoutParams media_param = new RelativeLayout.LayoutParams(media_width, RelativeLayout.LayoutParams.MATCH_PARENT);
                    media_param.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mediaContainer.setLayoutParams(media_param);
                    mediaContainer.addView(mediaView2);
                    mediaContainer.setVisibility(View.VISIBLE);
                    // Only portrait images (narrower than tall) get the background copy; the width
                    // is the larger of the banner height and the big layout's minimum width.
                    if (target_image_with < target_image_height) {
                        ViewGroup.LayoutParams params = bigImage.getLayoutParams();
                        int bigWidth = bigLayout.getMinimumWidth();
                        params.width = rootHeight > bigWidth ? rootHeight : bigWidth;
                        bigImage.setLayoutParams(params);
                        bigImage.setVisibility(VISIBLE);
                        // Copying keeps the recycle in closeAd from touching the ad's own bitmap.
                        blurBitmap = nativeAd.getImageBitmap().copy(Bitmap.Config.RGB_565, true);
                        bigImage.setImageBitmap(blurBitmap);
                        blurImage.setVisibility(VISIBLE);
                    } else {
                        bigImage.setVisibility(GONE);
                    }
                } else {
                    //只有icon
                    if (subType == 0 || subType == 1) {
                        // The two shortest sub-styles use a square icon as tall as the banner; the
                        // others reset to the 80dp icon width.
                        iconWidth = rootHeight;
                    } else {
                        iconWidth = DensityUtils.dip2px(getContext(), 80f);
                    }
                    final ImageView iconImg = new ImageView(getContext());
                    iconImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    RelativeLayout.LayoutParams icon_container_param = new RelativeLayout.LayoutParams(iconWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                    icon_container_param.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mediaContainer.setLayoutParams(icon_container_param);
                    mediaContainer.addView(iconImg);
                    if(nativeAd.getIconUrl() != null) {
                        // Captured as a final copy because the callback runs later and cannot read
                        // the local rootHeight.
                        final int iconHeight = rootHeight;
                        ImageLoader.getInstance().loadBitmap(getContext(), nativeAd.getIconUrl(),
                            new ImageLoader.ImageLoadCallback() {
                                @Override
                                public void onSuccess(String url, Bitmap imgBitmap) {
                                    mediaContainer.setVisibility(VISIBLE);
                                    // If the ad has its own image bitmap and it differs from the
                                    // loaded icon, a copy of the ad image is shown instead; the
                                    // result lands in the inherited imageBitmap field.
                                    if (nativeAd.getImageBitmap() != null && imgBitmap != nativeAd.getImageBitmap()) {
                                        imageBitmap = nativeAd.getImageBitmap().copy(Bitmap.Config.RGB_565, true);
                                    } else {
                                        imageBitmap = imgBitmap;
                                    }
                                    iconImg.setImageBitmap(imageBitmap);
                                    ViewGroup.LayoutParams params = bigImage.getLayoutParams();
                                    int bigWidth = bigLayout.getMinimumWidth();
                                    params.width = iconHeight > bigWidth ? iconHeight : bigWidth;
                                    bigImage.setLayoutParams(params);
                                    bigImage.setVisibility(VISIBLE);
                                    // Replaces blurBitmap with a fresh copy of whatever was shown,
                                    // so closeAd recycles this copy rather than the icon itself.
                                    blurBitmap = imageBitmap.copy(Bitmap.Config.RGB_565, true);
                                    bigImage.setImageBitmap(blurBitmap);
                                    blurImage.setVisibility(VISIBLE);
                                }

                                @Override
                                public void onFailed(String url, String errorMsg) {
                                    // A failed load hides the media and background so no empty
                                    // square remains.
                                    mediaContainer.setVisibility(GONE);
                                    bigImage.setVisibility(GONE);
                                }
                            });
                    }else{
                        Logger.warn("MixNativeBannerView", "新样式banner没有icon");
                        mediaContainer.setVisibility(GONE);
                        bigImage.setVisibility(GONE);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("MixNativeBannerView", "media setup error", e);
        }
        // The logo is set only when both the ad bitmap and the view exist; the layout may not
        // contain img_logo.
        if (nativeAd.getLogoBitmap() != null && logoView != null) {
            logoView.setImageBitmap(nativeAd.getLogoBitmap());
        }
        // The same list goes to bindViews and registerView: the visible button for this sub-style
        // plus the whole banner as click targets.
        List<View> list = new ArrayList<>();
        if (subType == 4){
            list.add(secondButton);
        }else{
            list.add(actionButton);
        }
        list.add(this);
        pulseView((subType == 4) ? secondButton : actionButton);

        // Sizes are not known until layout, so this waits for the first pre-draw with a measured
        // width, unregisters itself, and grows bigImage to at least the container's size.
        // Returning false skips that one frame so the new size is drawn next; true lets frames
        // draw while still waiting.
        mediaContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                if (mediaContainer.getWidth() > 0) {
                    mediaContainer.getViewTreeObserver().removeOnPreDrawListener(this);

                    ViewGroup.LayoutParams params = bigImage.getLayoutParams();
                    if (params.width < mediaContainer.getWidth()) {
                        params.width = mediaContainer.getWidth();
                    }
                    if (params.height < mediaContainer.getHeight()) {
                        params.height = mediaContainer.getHeight();
                    }
                    bigImage.setLayoutParams(params);
                    return false;
                }
                return true;
            }
        });
        // The binder addresses views by the ids set in createView, so it needs rootView inflated;
        // the cast holds because createView added rootView with FrameLayout params.
        if (nativeHelper != null) {
            nativeAd.bindViews(nativeHelper.build(), list, (FrameLayout.LayoutParams) rootView.getLayoutParams());
        }
        // Registration uses rootView's params without the cast, and it runs whether or not the
        // binder exists.
        nativeAd.registerView(rootView, list, rootView.getLayoutParams());
    }

	@Deprecated
    public void openAD(NativeAd data, AdListener listener) {
        // Older entry point: it takes the ad and its params from the argument and skips the
        // onOpenSuccess call that showAd makes.
        nativeAd = data;
        adConfig = data.getAdParam();
        initData();
        // The old listener is cleared before the new one is set, and closing is routed through the
        // manager's closeBanner rather than this view's closeAd.
        closeButton.setOnClickListener(null);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ADManager.getInstance().closeBanner();
            }
        });

        listener.addAdView(this,"banner");
		nativeAd.getAdParam().onShow();
    }

    @Override
    public void showAd(AdConfig config, AdListener listener) {
        adConfig = config;
        // The sub-style is read from the ad's own params, not from the config passed in.
        int subType = nativeAd.getAdParam().getSubStyle();
        // Values 6 and up drop the inflated layout entirely; buildLayout maps 10 to 80dp, 11 to
        // 100dp, and 12 and any other value to 50dp.
        if(subType < 6 ) {
            initData();
        }else {
            removeAllViews();
            buildLayout(subType);
        }
        // In the inflated layout the close button comes from findViewById and may be null;
        // buildLayout always creates one.
        if(closeButton != null) {
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAd();
                }
            });
        }
        // Success is reported and the view is handed to the listener only after the layout is
        // filled, then the ad params record the show.
        config.onOpenSuccess();
        listener.addAdView(this,"banner");
        nativeAd.getAdParam().onShow();
    }

    // Template styles: a 2dp media holder and a close button only, the ad renders itself.
    private void buildLayout(int subType){
        int heightDp;
        switch (subType){
            case 10:
                heightDp = 80;
                break;
            case 11:
                heightDp = 100;
                break;
            case 12:
            default:
                heightDp = 50;
                break;
        }
        int realHeight = DensityUtils.dip2px(getContext(), heightDp);
        FrameLayout bannerView = new FrameLayout(getContext());
        addView(bannerView);
        // Sets this banner's height; bannerView itself takes default params from addView above.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, realHeight));
        if (nativeAd.getMediaView() != null) {
            View targetView = nativeAd.getMediaView();

            try {
                if (targetView.getParent() != null) {
                    ((ViewGroup) targetView.getParent()).removeView(targetView);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // The media view is parked in a 2dp holder in the top-left corner; the holder's id
            // matches what the binder looks up through setMediaViewId.
            int  size = DensityUtils.dip2px(getContext(), 2F);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            FrameLayout mediaHolder = new FrameLayout(getContext());
            mediaHolder.setId(R.id.fl_mediaViewContainer);
            mediaHolder.addView(targetView);
            bannerView.addView(mediaHolder, layoutParams);
        }
        int  size = DensityUtils.dip2px(getContext(), 18F);
        // Assigning the field lets showAd attach the close listener to this new button after
        // buildLayout returns.
        closeButton = new ImageView(getContext());
        closeButton.setImageResource(R.drawable.native_close);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        bannerView.addView(closeButton, layoutParams);
        // Only the banner itself is a click target here, since template styles have no action
        // button.
        ArrayList<View> clickViews = new ArrayList<>();
        clickViews.add(this);
        nativeHelper = new NativeViewBinder(bannerView);
        nativeHelper.setMediaViewId(R.id.fl_mediaViewContainer);
        nativeAd.bindViews(nativeHelper.build(),clickViews,(FrameLayout.LayoutParams)bannerView.getLayoutParams());
        nativeAd.registerView(bannerView,clickViews,bannerView.getLayoutParams());
    }
}

/*
 * Builds and positions a popup native ad whose layout is picked from seven styles by the config's
 * sub-style. createView inflates that layout, fills the title, description, button and icon, and
 * puts either the ad's media view or a main image over a blurred background into the ratio
 * container; the main image may arrive later through an asynchronous load. showAd sizes and places
 * the view from the config's width, x and y, applies per-style sizing, writes the final geometry
 * back to the config and reveals the close button after a delay. The canShow and doShowed flags
 * let loading and showing finish in either order: if showAd runs before the image is ready,
 * addMainImage calls showAd again once the image is in place. closeAd recycles the background
 * bitmap this view owns.
 */
package com.brilavan.ad.nat.plaque;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdListener;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.binder.NativeViewBinder;
import com.brilavan.ad.widget.BaseAdView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.image.ImageLoader;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.ad.res.ResourceDrawable;
import com.brilavan.ad.res.ResourceId;
import com.brilavan.ad.res.ResourceLayout;

import java.util.ArrayList;
import java.util.List;

public class NativeMsgView extends BaseAdView {

    /**
     * Bitmap owned by this view and recycled in closeAd: either the RGB_565 copy made in
     * addMainImage or the background image loaded in setMediaBackground.
     */
    private Bitmap bgBitmap;
    private ImageView closeView, iconView;
    private TextView titleText, descText;
    private TextView dialogButton;
    private RatioFrameLayout mediaContainer; // 用于处理视频比例
    private LinearLayout logoLayout;

    private NativeViewBinder adBinder;

    /**
     * Inflated style layout; it fills this view, and showAd looks up some of its children by id
     * again.
     */
    private ViewGroup rootView;

    /**
     * Display size in pixels, captured once in createView and used by showAd to clamp and center
     * the ad.
     */
    private int screenWidth, screenHeight;

    /**
     * Final ad size computed in showAd and written back to the config; height equals width except
     * for style 3 (4:3) and style 1 (full screen).
     */
    private int adWidth, adHeight;

    /**
     * Margins of the ad inside its parent, read from the config's x and y and possibly recentered
     * or zeroed in showAd.
     */
    private int adLeft, adTop;

    private int layoutId;

    /**
     * canShow turns true once media or a main image is in the container; doShowed records that
     * showAd was called, so a late image load can complete the show.
     */
    private boolean canShow, doShowed;

    /**
     * Values outside 1-6 are stored as 0 by createView.
     */
    private int subStyle; // 当前样式的ID = （0-6）

    /**
     * Listener from the last showAd call, reused when addMainImage completes a deferred show.
     */
    private AdListener adCallback;

    public NativeMsgView(@NonNull Context context, @NonNull NativeAd nativeAd) {
        super(context, nativeAd);
    }

    /**
     * Reads the display size, picks the layout, wires the binder and click views, fills the media
     * area and texts, then adds the layout and binds it to the native ad. A media-view ad is ready
     * at once; an image ad is ready at once when the ad already holds a bitmap, otherwise only
     * after the image loader calls back.
     */
    @Override
    protected void createView() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        subStyle = adConfig.getSubStyle();

        // Any sub-style other than 1-6 falls into the default branch and is reset to 0, so the
        // style checks in showAd only ever see 0-6.
        switch (subStyle) {
			case 0:
			default:
                layoutId = ResourceLayout.native_msg_dialog0;
				subStyle = 0;
                break;
            case 1:
                layoutId = ResourceLayout.native_msg_dialog1;
                break;
            case 2:
                layoutId = ResourceLayout.native_msg_dialog2;
                break;
            case 3:
                layoutId = ResourceLayout.native_msg_dialog3;
                break;
            case 4:
                layoutId = ResourceLayout.native_msg_dialog4;
                break;
            case 5:
                layoutId = ResourceLayout.native_msg_dialog5;
                break;
            case 6:
                layoutId = ResourceLayout.native_msg_dialog6;
                break;
        }
        
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        List<View> clickViews = new ArrayList<>();

        // Inflated without a parent, so the layout's own root params are ignored; it receives
        // coverParams when added below.
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(layoutId, null);
        closeView = rootView.findViewById(ResourceId.close_view);
        mediaContainer = rootView.findViewById(ResourceId.fl_mediaViewContainer);
        descText = rootView.findViewById(ResourceId.desc_text);
        dialogButton = rootView.findViewById(ResourceId.dialog_btn);
        iconView = rootView.findViewById(ResourceId.img_icon);
        titleText = rootView.findViewById(ResourceId.title_text);
        logoLayout = rootView.findViewById(ResourceId.logo_view);

        // The binder records which child ids hold the media, logo and other parts; icon, title,
        // description and button ids are only registered when the style's layout contains them.
        adBinder = new NativeViewBinder(rootView);
        adBinder.setMediaViewId(ResourceId.fl_mediaViewContainer);
        adBinder.setLogoViewId(ResourceId.logo_view);
        if(iconView != null) {
            adBinder.setIconViewId(iconView.getId());
        }

        mediaContainer.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 默认竖屏

        // The whole dialog area counts as a click view, besides the media view and button added
        // below.
        clickViews.add(rootView.findViewById(ResourceId.dialog_layout));

        // 添加视频 | 主图
        View videoView = nativeAd.getMediaView();
        if(videoView != null) {
            canShow = true;
            // A view can only have one parent, and addView throws if it already has one, so the
            // ad's media view is detached from any earlier container first.
            if (videoView.getParent() != null) {
                ((ViewGroup) videoView.getParent()).removeView(videoView);
            }
            FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            videoLayoutParams.gravity = Gravity.CENTER;
            // Added before the video, so the FrameLayout draws the background and blur layer
            // beneath it; if the ad holds no bitmap, setMediaBackground loads the image URL
            // instead.
            setMediaBackground(mediaContainer, nativeAd.getImageBitmap()); // 设置模糊背景图
            mediaContainer.addView(videoView, videoLayoutParams);
            setGGLogo(logoLayout);
            clickViews.add(videoView);
        } else {
            final String imgUrl = getImageUrl();
            // A bitmap already held by the ad is used directly; otherwise the image URL is loaded
            // and the result is stored back on the ad with setImageBitmap.
            Bitmap bitmap = nativeAd.getImageBitmap();
            if (bitmap != null) {
                addMainImage(mediaContainer, bitmap);
            } else {
                if (!TextUtils.isEmpty(imgUrl)) {
                    loadImage(imgUrl, new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onFailed(String id, String msg) {
                            Logger.d("NewNativeMsgView", "load img failed: " + msg + " -- url:" + id);
                            // A failed load leaves canShow false, so a pending or later showAd
                            // shows nothing; the failure is reported with code -13.
                            canShow = false;
                            adConfig.reportError("-13", msg, "", "");
                        }

                        @Override
                        public void onSuccess(String id, Bitmap bitmap) {
                            Logger.d("NewNativeMsgView", "load img Success url:" + id);
                            nativeAd.setImageBitmap(bitmap);
                            addMainImage(mediaContainer, bitmap);
                        }
                    });
                } else {
                    // With neither a bitmap nor a URL the ad can never become ready; this is
                    // reported with code -12.
                    canShow = false;
                    adConfig.reportError("-12", "image url is null", "", "");
                }
            }
        }

        // 添加icon
        if (iconView != null && !TextUtils.isEmpty(nativeAd.getIconUrl())) {
            // Icon load failures are ignored, and the icon view keeps whatever its layout defines.
            loadImage(nativeAd.getIconUrl(), new ImageLoader.ImageLoadCallback() {
                @Override
                public void onFailed(String id, String msg) {
                }

                @Override
                public void onSuccess(String id, Bitmap bitmap) {
                    iconBitmap = bitmap;
                    iconView.setImageBitmap(iconBitmap);
                }
            });
        }

        // Fallback texts used whenever the ad supplies an empty title or button text.
        String title = "猜你喜欢";
        String desc = "";
        String btnText = "点击查看";
        if (!TextUtils.isEmpty(nativeAd.getTitle())) {
            title = nativeAd.getTitle();
        }
        if (!TextUtils.isEmpty(nativeAd.getDesc())) {
            desc = nativeAd.getDesc();
        }
        if (!TextUtils.isEmpty(nativeAd.getButtonText())) {
            btnText = nativeAd.getButtonText();
        }

        if (titleText != null) {
            titleText.setText(title);
            adBinder.setTitleId(titleText.getId());
        }
        // title is never empty at this point because of its default, so this branch always runs
        // and the description view, when present, shows desc or falls back to the title.
        if (!TextUtils.isEmpty(desc) || !TextUtils.isEmpty(title)) {
            String describe = desc;
            if (TextUtils.isEmpty(describe)) {
                describe = title;
            }
            if (descText != null) {
                descText.setVisibility(View.VISIBLE);
                descText.setText(describe);
                adBinder.setDescId(descText.getId());
            }
        }

        if (dialogButton != null) {
            // The button is a click view as well as a bound button.
            clickViews.add(dialogButton);
            dialogButton.setText(btnText);
            adBinder.setButtonId(ResourceId.dialog_btn);
        }

        // 设置点击
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Hidden until showAd reveals it after the configured delay.
        closeView.setVisibility(View.INVISIBLE);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });

        nativeAd.setEventListener(new NativeData.EventListener() {
        });

        // rootView fills this view; showAd later sizes and positions this view itself.
        FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        coverParams.gravity = Gravity.CENTER;
        addView(rootView, coverParams);
        if(adBinder != null) {
            nativeAd.bindViews(adBinder.build(), clickViews, coverParams);
        }

        // After addView, rootView's layout params are coverParams, so registerView receives the
        // same params that bindViews got.
        nativeAd.registerView(rootView, clickViews, rootView.getLayoutParams());
    }

    /**
     * 设置媒体视图的背景：bitmap 不为 null 时用它铺满并叠加模糊层；否则加载主图作为背景，
     * 没有主图或加载失败时使用半透明背景色
     */
    private void setMediaBackground(RatioFrameLayout container, Bitmap bgBitmap) {
        // bgBitmap here is the parameter, which shadows the field of the same name; the field is
        // only assigned through NativeMsgView.this inside the load callback below.
        if (bgBitmap != null) {
            ImageView bgimg = createBgImage(getContext(), bgBitmap);
            bgimg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout.LayoutParams bgimglp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(bgimg, bgimglp);

            // The blur drawable is stacked over the background image and stretched to cover the
            // whole container.
            ImageView bluebg = new ImageView(getContext());
            bluebg.setScaleType(ImageView.ScaleType.FIT_XY);
            bluebg.setImageResource(ResourceDrawable.blur);
            FrameLayout.LayoutParams blueParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(bluebg, blueParams);
        } else {
            final String imgUrl = getImageUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                // A placeholder showing the semi-transparent color is added at once with the blur
                // layer over it; the loaded bitmap is set on it when the download finishes.
                final ImageView bgimg = createBgImage(getContext(), null);
                FrameLayout.LayoutParams bgimglp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                bgimglp.gravity = Gravity.CENTER;
                container.addView(bgimg, bgimglp);

                ImageView bluebg = new ImageView(getContext());
                bluebg.setScaleType(ImageView.ScaleType.FIT_XY);
                bluebg.setImageResource(ResourceDrawable.blur);
                FrameLayout.LayoutParams blueParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                container.addView(bluebg, blueParams);

                loadImage(imgUrl, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onFailed(String id, String msg) {
                        Logger.d("NewNativeMsgView", "load bgimg failed: " + msg);
                        // 如果下载失败，可直接设置背景色为半透明
                        container.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                    @Override
                    public void onSuccess(String id, Bitmap bitmap) {
                        if (bitmap == null) {
                            Logger.d("NewNativeMsgView", "load bgimg failed: bitmap is null");
                            // 如果下载失败，可直接设置背景色为半透明
                            container.setBackgroundColor(Color.parseColor("#80000000"));
                        } else {
                            Logger.d("NewNativeMsgView", "load bgimg Success");
                            NativeMsgView.this.bgBitmap = bitmap; // 自己保存，释放时会回收
                            bgimg.setImageBitmap(NativeMsgView.this.bgBitmap);
                        }
                    }
                });
            } else {
                // 空背景图，设置背景色为半透明
                container.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        Logger.d("NewNativeMsgView", "setMediaBG end");
    }

    /**
     * Builds a center-cropped background view tagged bgImage; without a bitmap it shows only the
     * semi-transparent color #80000000.
     */
    private ImageView createBgImage(Context context, Bitmap bg) {
        ImageView bgimg = new ImageView(context);
        bgimg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bgimg.setTag("bgImage");
        if (bg != null) {
            //渲染到ImageView
            bgimg.setImageBitmap(bg);
        } else {
            bgimg.setBackgroundColor(Color.parseColor("#80000000"));
        }
        return bgimg;
    }

    /**
     * Puts a main image into the container over its blurred background, marks the ad ready and, if
     * showAd was already requested, completes the show.
     */
    private void addMainImage(RatioFrameLayout container, Bitmap bitmap) {
        // A null bitmap keeps the ad unready and is reported with code -13.
        if (bitmap == null) {
            Logger.d("NewNativeMsgView", "load img failed: bitmap is null");
            canShow = false;
            adConfig.reportError("-13", "");
            return;
        }

        ImageView bannerImage = new ImageView(getContext());
        bannerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bannerImage.setImageBitmap(bitmap);
        bannerImage.setId(ResourceId.img_big);

        int bmWidth = bitmap.getWidth();
        int bmHeight = bitmap.getHeight();
        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imgParams.gravity = Gravity.CENTER;
        // Small images keep their natural pixel size instead of filling the container: a 120x300
        // bitmap gets 120x300 params, while a 600x400 one fills it and is scaled with FIT_CENTER.
        if (bmWidth < 150 || bmHeight < 150) {
            imgParams.width = bmWidth;
            imgParams.height = bmHeight;
        }

        Logger.d("NewNativeMsgView", "substyle=" + subStyle + " -- Ratio=" + container.getRatio());

        // The background uses this view's own RGB_565 copy. closeAd recycles only this copy, never
        // the bitmap held by nativeAd.
        bgBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        // The background goes in before the banner, so the banner is drawn on top of it.
        setMediaBackground(container, bgBitmap);

        container.addView(bannerImage, imgParams);
        setGGLogo(logoLayout);

        canShow = true;

        Logger.d("NewNativeMsgView", "setImageToView -- showAd -- doShowed:" + doShowed + " -- canShow:" + canShow);

        // showAd ran earlier while canShow was false and returned without showing; calling it
        // again with the saved config and listener finishes the show now.
        if (doShowed) {
            showAd(adConfig, adCallback);
        }
    }

    /**
     * All image loads go through the shared ImageLoader instance with this view's context.
     */
    private void loadImage(String url, ImageLoader.ImageLoadCallback callback) {
        ImageLoader.getInstance().loadBitmap(getContext(), url, callback);
    }

    /**
     * Delay in milliseconds before the close button appears, taken from the config's xdelay;
     * negative values become 1000 and 0 shows the button at once.
     */
    private int getShowDelay(AdConfig config) {
        int delay = config.getInt("xdelay");
        if (delay < 0) {
            delay = 1000;
        }
        return delay;
    }

    /**
     * Closes through the base class first, then recycles the bitmap this view owns and clears the
     * field, so a second close skips the recycle.
     */
    @Override
    public void closeAd() {
        Logger.i("NewNativeMsgView", "closeAd id=" + adConfig.getId());
        super.closeAd();
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }

    /**
     * Records the request, then lays out and attaches the view only if content is ready; otherwise
     * addMainImage calls back in once the image arrives. Any exception during parsing or layout is
     * caught and logged, leaving the ad unshown.
     */
    @Override
    public void showAd(AdConfig config, AdListener callback) {
        super.showAd(config, callback);
        this.adCallback = callback;
        doShowed = true;
        adConfig = config;

        if (canShow) {
            // A view that already has a parent is not attached again.
            if (getParent() != null) {
                Logger.i("NewNativeMsgView", "不知道从哪里来的parent：" + this);
                return;
            }

            try {
                Logger.d("NewNativeMsgView", "showAd id=" + config.getId());
                // The config values are parsed as integers; a non-numeric value throws
                // NumberFormatException, which the catch below logs.
                adWidth = Integer.parseInt(adConfig.getValue("width"));
                adLeft = Integer.parseInt(adConfig.getValue("x"));
                adTop = Integer.parseInt(adConfig.getValue("y"));

                // A top beyond the screen is rejected with code -19; otherwise a square that would
                // run off the bottom is shrunk to fit and recentered, e.g. on a 1080x1920 screen
                // width 900 at y 1200 becomes width 720 at x 180.
                if(adTop > screenHeight) {
                    adConfig.reportError("-19", "y值大于屏幕高", "", "");
                    return;
                } else if(adWidth + adTop > screenHeight) {
                    adWidth = screenHeight - adTop;
                    adLeft = (screenWidth - adWidth) / 2;
                }

                // Square by default; style 3 and style 1 change the height below.
                adHeight = adWidth;

                FrameLayout.LayoutParams confirmLayoutParams = new FrameLayout.LayoutParams(adWidth, adHeight);
                confirmLayoutParams.topMargin = adTop ;
                confirmLayoutParams.leftMargin = adLeft;

                // Styles 4-6 size the button, description and title from the ad size.
                if (subStyle > 3 && subStyle < 7) {
                    ViewGroup.LayoutParams pms = dialogButton.getLayoutParams();
                    int btnWidth = pms.width;
                    int btnHeight = pms.height;

                    switch (subStyle) {
                        case 4:
                            // For adWidth 700 the button is 300 wide and 133 high after integer
                            // division.
                            btnWidth = adWidth * 3 / 7;
                            btnHeight = btnWidth * 4 / 9;
                            break;
                        case 5:
                            // Only the height is computed here; the width stays at the layout's
                            // value.
                            btnHeight = adHeight / 6;
                            break;
                        case 6:
                            try {
                                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) mediaContainer.getLayoutParams();
                                // Pushes the media container down by a twentieth of the height,
                                // e.g. 35 px for a 700 px ad; this only works when the container's
                                // params are LinearLayout params, otherwise the cast fails and is
                                // only printed.
                                linearLayoutParams.topMargin = adHeight / 20;
                                mediaContainer.setLayoutParams(linearLayoutParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            btnWidth = adWidth * 3 / 7;
                            btnHeight = btnWidth * 4 / 9;
                            break;
                    }

                    // The layout's button height is only ever lowered to the computed value, never
                    // raised.
                    if(pms.height > btnHeight) {
                        pms.height = btnHeight;
                    }
                    pms.width = btnWidth;

                    // Text size is two fifths of the button height converted from pixels to sp; a
                    // 133 px button gives 53 px (integer math) before conversion.
                    float textSize = DensityUtils.px2sp(getContext(), pms.height * 2 / 5);

                    // 按钮文字最大 18，描述和标题不受此限制
                    dialogButton.setTextSize(textSize > 18 ? 18 : textSize);
                    dialogButton.setLayoutParams(pms);
                    descText.setTextSize(textSize);
                    TextView title_view = rootView.findViewById(ResourceId.title_text);
                    if(title_view != null) {
                        // The title is set 5 sp larger than the description.
                        title_view.setTextSize(textSize + 5);
                    }
                } else {
                    // Styles 0 and 3 scale against a 720 px reference width, style 2 keeps the
                    // layout as inflated at the square size, and style 1 goes full screen.
                    if(subStyle != 1) {
                        if (subStyle != 2) {
                            if (subStyle == 3) {
                                // Style 3 is 4:3 instead of square, e.g. width 720 gives height
                                // 540 and a title of 40 px.
                                adHeight = confirmLayoutParams.width * 3 / 4;
                                confirmLayoutParams.height = adHeight;
                                if (titleText != null) {
                                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, adWidth * 40 / 720);
                                }
                                if (descText != null) {
                                    descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, adWidth * 33 / 720);
                                }
                            } else {
                                // Style 0 sizes: for adWidth 540 the title is 22 px, the
                                // description 24 px and the icon 40 px square (54/720 of the
                                // width).
                                if (titleText != null) {
                                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, adWidth * 30 / 720);
                                }
                                if (descText != null) {
                                    descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, adWidth * 33 / 720);
                                }
                                if (iconView != null) {
                                    ViewGroup.LayoutParams pms = iconView.getLayoutParams();
                                    pms.width = adWidth * 18 * 3 / 720;
                                    pms.height = adWidth * 18 * 3 / 720;
                                    iconView.setLayoutParams(pms);
                                }
                            }

                            // Styles 0 and 3 share this button: half the ad width, 110/598 of it
                            // high, with text at 40 percent of that height in sp; adWidth 598
                            // gives a 299 x 110 button.
                            if (dialogButton != null) {
                                ViewGroup.LayoutParams pms = dialogButton.getLayoutParams();
                                pms.width = adWidth / 2;
                                pms.height = adWidth * 110 / 598;
                                float textSize = DensityUtils.px2sp(getContext(), adWidth * 110f / 598f) * 4 / 10;
                                dialogButton.setTextSize(textSize);
                                dialogButton.setLayoutParams(pms);
                            }

                            // Styles 0 and 3 also show an animated border loaded into gif_image
                            // through Glide.
                            ImageView gif_image = rootView.findViewById(ResourceId.gif_image);
                            Glide.with(getContext())
                                    .load(ResourceDrawable.native_msg_gif_border)
                                    .into(gif_image);
                        }
                    } else {
                        // Style 1 fills the parent with no margins, and the recorded geometry
                        // becomes the full screen with a 16:9 media container.
                        confirmLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                        confirmLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                        confirmLayoutParams.topMargin = 0;
                        confirmLayoutParams.leftMargin = 0;
                        adWidth = screenWidth;
                        adHeight = screenHeight;
                        adLeft = 0;
                        adTop = 0;
                        mediaContainer.setRatio(16f / 9);
                    }
                }

                // Applies the computed size and margins to this view.
                setLayoutParams(confirmLayoutParams);

                // The final geometry is written back as strings, so the config reflects any
                // clamping, recentering or full-screen change.
                adConfig.setValue("width",""+adWidth);
                adConfig.setValue("height",""+adHeight);
                adConfig.setValue("x",""+adLeft);
                adConfig.setValue("y",""+adTop);

                int delay = getShowDelay(config);
                if (delay > 0) {
                    // Handler() binds to the calling thread's looper, so showAd must run on a
                    // thread that has one, normally the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeView.setVisibility(VISIBLE);
                        }
                    }, delay);
                } else {
                    closeView.setVisibility(VISIBLE);
                }

                // Show and open success are signalled before the view is attached through the base
                // class with type msg.
                config.onShow();
                adConfig.onOpenSuccess();
                attachAdView(callback, "msg");
            } catch (Exception e) {
                Logger.e("NewNativeMsgView", "showAd id=" + adConfig.getId() + " error", e);
            }
        }
    }
}

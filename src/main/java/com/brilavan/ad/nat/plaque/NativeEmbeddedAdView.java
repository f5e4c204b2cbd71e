/*
 * Places a native ad at screen rectangles given as JSON. showAd(String, AdListener) reads
 * "showRect" and one or two "clickRect" entries and sizes this view to their bounding box. It then
 * positions the media container, a blank overlay view and a transparent button inside that box, at
 * offsets from its top-left corner. createView builds these views in code with fixed IDs and a
 * NativeViewBinder keyed to the same IDs. Media comes from the ad's media view, its cached bitmap
 * or a downloaded image. layoutAdViews then adds the logo, binds and registers the views, marks
 * the ad shown and attaches it under "msg". Bad or missing rectangle data, a missing image URL or
 * a JSON error reports -19.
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brilavan.ad.common.AdListener;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.nat.binder.NativeViewBinder;
import com.brilavan.ad.widget.BaseAdView;
import com.brilavan.core.common.image.ImageLoader;
import com.brilavan.core.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brilavan.ad.res.ResourceId;

/**
 * 嵌入式广告
 */
public class NativeEmbeddedAdView extends BaseAdView {

    private View dialogLayout; //自定义的弹窗布局
    private LinearLayout logoView;//广告logo
    // 媒体视图容器
    private FrameLayout mediaContainer;
    private TextView dialogBtn; //自定义的弹窗按钮
    /**
     * Created in createView with the button, media and logo IDs; layoutAdViews passes its build
     * result to nativeAd.bindViews.
     */
    private NativeViewBinder clickBinder;
    private FrameLayout rootLayout; //广告最外层布局

    public NativeEmbeddedAdView(@NonNull Context context, NativeAd nativeAd) {
        super(context, nativeAd);
        Logger.info("NativeEmbeddedAdView", "NativeEmbeddedAdView -- NativeAdData:" + nativeAd);
    }

    /**
     * Final step shared by every media path, run once the media container has its content and
     * layout params. On the download path it runs only from onSuccess.
     */
    private void layoutAdViews(AdListener listener) {
        FrameLayout.LayoutParams logoLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // Puts the ad logo in the bottom-right corner of the media container.
        mediaContainer.addView(logoView, logoLayoutParams);
        setGGLogo(logoView);
        //绑定事件、view
        List<View> list = new ArrayList<>();
        // The overlay, the media container and the button all go into the list given to both
        // bindViews and registerView.
        list.add(dialogLayout);
        list.add(mediaContainer);
        list.add(dialogBtn);
        if (null != clickBinder) {
            nativeAd.bindViews(clickBinder.build(), list, (FrameLayout.LayoutParams) rootLayout.getLayoutParams());
        }
        nativeAd.registerView(rootLayout, list, rootLayout.getLayoutParams());
        // Showing is marked and reported only here, so a path that never reaches layoutAdViews
        // never reports a show.
        adConfig.markShowing();
        adConfig.onShow();
        attachAdView(listener, "msg");
        Logger.info("NativeEmbeddedAdView", "NativeEmbeddedAdView -- show NativeAdData:{"
                + "\"adParam\":{"
                + "\"adName\":\"" + nativeAd.getAdParam().getAdName() + "\""
                + ",\"id\":\"" + nativeAd.getAdParam().getId() + "\""
                + "}"
                + "\"desc\":\"" + nativeAd.getDesc() + "\""
                + ",\"title\":\"" + nativeAd.getTitle() + "\""
                + ",\"buttontest\":\"" + nativeAd.getButtonText() + "\""
                + "}");
    }

    /**
     * Adds a centered FIT_CENTER ImageView that fills the media container and carries the img_big
     * ID.
     */
    private void setImageView(Bitmap bitmap) {
        ImageView img = new ImageView(getContext());
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        img.setId(ResourceId.img_big);
        img.setImageBitmap(bitmap);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        mediaContainer.addView(img, layoutParams);
    }


    @Override
    protected void createView() {
        super.createView();
        // The views get no sizes here; showAd sets every layout param from the JSON rectangles.
        mediaContainer = new FrameLayout(getContext());
        dialogLayout = new View(getContext());
        dialogBtn = new TextView(getContext());
        rootLayout = new FrameLayout(getContext());
        logoView = new LinearLayout(getContext());
        logoView.setOrientation(LinearLayout.HORIZONTAL);
        // FrameLayout draws later children on top, so the overlay sits above the media and the
        // button above both.
        rootLayout.addView(mediaContainer);
        rootLayout.addView(dialogLayout);
        rootLayout.addView(dialogBtn);
        addView(rootLayout);

        mediaContainer.setId(ResourceId.fl_mediaViewContainer);
        dialogLayout.setId(ResourceId.dialog_layout);
        dialogBtn.setId(ResourceId.dialog_btn);
        dialogBtn.setBackgroundColor(Color.TRANSPARENT);// 按钮颜色透明
        logoView.setId(ResourceId.logo_view);

        // The binder looks views up inside rootLayout by the same IDs assigned above.
        clickBinder = new NativeViewBinder(rootLayout);
        clickBinder.setButtonId(ResourceId.dialog_btn);
        clickBinder.setMediaViewId(ResourceId.fl_mediaViewContainer);
        clickBinder.setLogoViewId(ResourceId.logo_view);
    }

    @Override
    public void closeAd() {
        Logger.info("NativeEmbeddedAdView", "NativeEmbeddedAdView -- closeAd adParam:" + adConfig);
        super.closeAd();
    }

    /**
     * Expects {"showRect":{x,y,w,h},"clickRect":[{x,y,w,h},...]}; optInt turns any missing
     * coordinate into 0.
     */
    public void showAd(String strData, AdListener listener) {
        try {
            JSONObject json = new JSONObject(strData);
            Logger.info("NativeEmbeddedAdView", "NativeEmbeddedAdView -- showAd json:" + strData);
            JSONObject showObj = json.optJSONObject("showRect");
            JSONArray clickArr = json.optJSONArray("clickRect");
            // Needs a non-empty clickRect array and a showRect object; otherwise the else branch
            // reports -19.
            if (null != clickArr && clickArr.length() > 0 && null != showObj) {
                int nStage = 0;
                int cDX = 0;
                int cDY = 0;
                int cDW = 0;
                int cDH = 0;

                int cBX = 0;
                int cBY = 0;
                int cBW = 0;
                int cBH = 0;
                int cX = 0;
                int cY = 0;
                int cW = 0;
                int cH = 0;

                int sX = 0;
                int sY = 0;
                int sW = 0;
                int sH = 0;
                JSONObject cObj1 = null;
                // getJSONObject throws JSONException when the first entry is not an object, which
                // ends in the -19 catch. optJSONObject returns null for the second entry instead.
                if (clickArr.length() > nStage) {
                    cObj1 = clickArr.getJSONObject(nStage);
                    nStage++;
                }
                JSONObject cObj2 = null;
                if (clickArr.length() > nStage) {
                    cObj2 = clickArr.optJSONObject(nStage);
                    nStage++;
                }
                // With one usable click entry, the overlay, the button and the click bounds all
                // share it. With two, the first is the overlay and the second the button. Entries
                // after the second are ignored.
                if (nStage == 1 || cObj2 == null) {
                    cDX = cBX = cX = cObj1.optInt("x");
                    cDY = cBY = cY = cObj1.optInt("y");
                    cDW = cBW = cW = cObj1.optInt("w");
                    cDH = cBH = cH = cObj1.optInt("h");
                } else if (nStage == 2) {
                    cDX = cObj1.optInt("x");
                    cDY = cObj1.optInt("y");
                    cDW = cObj1.optInt("w");
                    cDH = cObj1.optInt("h");

                    cBX = cObj2.optInt("x");
                    cBY = cObj2.optInt("y");
                    cBW = cObj2.optInt("w");
                    cBH = cObj2.optInt("h");

                    cX = cDX;
                    cY = cDY;
                    cW = cDW;
                    cH = cDH;
                }

                sX = showObj.optInt("x");
                sY = showObj.optInt("y");
                sW = showObj.optInt("w");
                sH = showObj.optInt("h");
                // Bounding box of the three rectangles. Example: show (0,100,300,200), overlay
                // (20,80,260,240), button (250,60,40,40). That gives topX 0 and topY 60; width
                // max(280,290,300)-0 = 300, height max(320,100,300)-60 = 260.
                int topX = Math.min(Math.min(cX, cBX), sX);
                int topY = Math.min(Math.min(cY, cBY), sY);
                int returnW = Math.max(Math.max(cW + cX, cBW + cBX), sW + sX) - topX;
                int returnH = Math.max(Math.max(cH + cY, cBH + cBY), sH + sY) - topY;
                //最外层宽高确定
                FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(returnW, returnH);
                // Margins place this view at the box's top-left corner in its parent.
                rootParams.topMargin = topY;
                rootParams.leftMargin = topX;
                this.setLayoutParams(rootParams);
                //自定义弹窗布局
                FrameLayout.LayoutParams dialogLayoutParams = new FrameLayout.LayoutParams(cDW, cDH);
                // Child offsets are relative to the box; in the example the overlay sits at left
                // 20 and top 80-60 = 20.
                dialogLayoutParams.topMargin = cDY - topY;
                dialogLayoutParams.leftMargin = cDX - topX;
                dialogLayout.setLayoutParams(dialogLayoutParams);
                //自定义弹窗按钮
                FrameLayout.LayoutParams dialogBtnParams = new FrameLayout.LayoutParams(cBW, cBH);
                // In the example the button sits at left 250 and top 60-60 = 0.
                dialogBtnParams.topMargin = cBY - topY;
                dialogBtnParams.leftMargin = cBX - topX;
                dialogBtn.setLayoutParams(dialogBtnParams);
                //横幅或图片
                FrameLayout.LayoutParams mediaLayoutParams = new FrameLayout.LayoutParams(sW, sH);
                // In the example the media sits at left 0 and top 100-60 = 40, sized 300 x 200.
                mediaLayoutParams.topMargin = sY - topY;
                mediaLayoutParams.leftMargin = sX - topX;
                mediaContainer.setLayoutParams(mediaLayoutParams);

                // Order of preference: live media view, then cached bitmap, then a download from
                // getImageUrl.
                View mediaView = nativeAd.getMediaView();
                if (mediaView != null) {
                    if (mediaView.getParent() != null) {
                        ((ViewGroup) mediaView.getParent()).removeView(mediaView);
                    }
                    FrameLayout.LayoutParams va = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    va.gravity = Gravity.CENTER;
                    mediaContainer.addView(mediaView, va);
                    layoutAdViews(listener);
                } else if (nativeAd.getImageBitmap() != null) {
                    Bitmap bitmap = nativeAd.getImageBitmap();
                    setImageView(bitmap);
                    layoutAdViews(listener);
                } else {
                    String url = getImageUrl();
                    if (!TextUtils.isEmpty(url)) {
                        // This path finishes asynchronously: layout, show reporting and attaching
                        // happen only in onSuccess. A failed download reports -19 and leaves the
                        // view unattached.
                        ImageLoader.getInstance().loadBitmap(getContext(), url, new ImageLoader.ImageLoadCallback() {

                            @Override
                            public void onFailed(String imageUri, String msg) {
                                Logger.info("NativeEmbeddedAdView", "image download failed" + " -- msg:" + msg);
                                if (adConfig != null) {
                                    adConfig.reportError("-19", "image download failed", "", "");
                                }
                            }

                            @Override
                            public void onSuccess(String imageUri, Bitmap loadedImage) {
                                setImageView(loadedImage);
                                layoutAdViews(listener);
                            }
                        });
                    } else {
                        // With no media, bitmap or URL, this reports -19 and returns, and nothing
                        // is attached.
                        if (adConfig != null) {
                            Logger.info("NativeEmbeddedAdView", "adView XY data is warring" + " -- json:" + strData);
                            adConfig.reportError("-19", "adView XY data is warring", "", "");
                        }
                        return;
                    }

                }
            } else {
                if (adConfig != null) {
                    Logger.info("NativeEmbeddedAdView", "adView XY data is warring" + " -- json:" + strData);
                    adConfig.reportError("-19", "adView XY data is warring", "", "");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (adConfig != null) {
                Logger.info("NativeEmbeddedAdView", "adView XY data is warring" + " -- json:" + strData);
                adConfig.reportError("-19", "adView XY data is warring", "", "");
            }
        }
    }
}

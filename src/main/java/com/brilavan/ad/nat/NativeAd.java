/*
 * Carries one loaded native ad between an agent and the views that show it. The agent fills the
 * text, bitmap and media fields and sets listeners, and a view then calls registerView or
 * bindViews to wire up its parts. registerView installs one shared click handler that reports to
 * the AdConfig and to the nearest enclosing BaseAdView, then hands the group to the group
 * listener. bindViews only forwards to the container listener. Every listener is optional; with
 * none set, registerView does only the click wiring and bindViews does nothing. All other fields
 * are plain mutable state, null until set.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.widget.BaseAdView;

import java.util.List;

/**
 * A loaded native ad: its data, its media view and the listeners that the views showing it reach.
 */
public class NativeAd {
    /**
     * The config this ad was loaded for; every click reaches its onClick.
     */
    private final AdConfig adParam;
    private String title;
    private String desc;
    private String buttonText;
    private String iconUrl;
    private List<String> imageList;
    private String adSource;
    private Bitmap logoBitmap;
    private Bitmap imageBitmap;
    private View mediaView;
    private String renderType;
    private NativeData.VideoListener videoListener;
    private NativeData.ContainerListener containerListener;
    private NativeData.GroupListener groupListener;
    private NativeData.EventListener eventListener;

    public NativeAd(Context context, AdConfig adParam) {
        this.adParam = adParam;
    }

    public AdConfig getAdParam() {
        return adParam;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public Bitmap getLogoBitmap() {
        return logoBitmap;
    }

    public void setLogoBitmap(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public View getMediaView() {
        return mediaView;
    }

    public void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    public void setRenderType(String renderType) {
        this.renderType = renderType;
    }

    public NativeData.VideoListener getVideoListener() {
        return videoListener;
    }

    public void setVideoListener(NativeData.VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void setContainerListener(NativeData.ContainerListener containerListener) {
        this.containerListener = containerListener;
    }

    public void setGroupListener(NativeData.GroupListener groupListener) {
        this.groupListener = groupListener;
    }

    public void setEventListener(NativeData.EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * A tap on any click view reports the click to the config and to the ad view showing it; the
     * group and click views then go to the group listener, if one is set.
     */
    public void registerView(ViewGroup group, List<View> clickViews, ViewGroup.LayoutParams layoutParams) {
        // One handler is shared by all click views, so a click on any of them reports the same
        // way.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The config hears the click before the ad view does.
                adParam.onClick();
                // Climbs parents from the tapped view; getParent returns a ViewParent, hence the
                // Object variable and the View test that ends the climb at the root. A button
                // inside a layout inside a BaseAdView reaches the ad view on the third step.
                for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
                    if (v instanceof BaseAdView) {
                        ((BaseAdView) v).onAdClick();
                        // Only the nearest BaseAdView is told.
                        break;
                    }
                }
            }
        };
        for (View view : clickViews) {
            // Null entries are skipped, so a layout that lacks a part can pass null for it.
            if (view != null) {
                view.setOnClickListener(onClick);
            }
        }
        if (groupListener != null) {
            // Only FrameLayout.LayoutParams are passed on; params of any other kind, or null,
            // arrive as null.
            groupListener.onBindGroup(group, clickViews, layoutParams instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) layoutParams : null);
        }
    }

    /**
     * Hands the binder's container and the click views to the container listener, if one is set.
     */
    public void bindViews(NativeContainer container, List<View> clickViews, FrameLayout.LayoutParams layoutParams) {
        if (containerListener != null) {
            // Unlike registerView, this sets no click listeners and passes the params unchanged.
            containerListener.onBindContainer(container, clickViews, layoutParams);
        }
    }
}

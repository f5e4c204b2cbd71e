/*
 * Groups the listener types NativeAd calls. ContainerListener gets a NativeContainer made by a
 * binder, and GroupListener gets a plain ViewGroup. Both also get the click views and FrameLayout
 * params, which may be null. VideoListener receives playback events, and whoever sets each
 * listener on NativeAd supplies it.
 */
package com.brilavan.ad.nat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * The listeners through which a NativeAd hands on the views that show it and its video events.
 */
public interface NativeData {
    interface ContainerListener {
        void onBindContainer(NativeContainer container, List<View> clickViews, FrameLayout.LayoutParams layoutParams);
    }

    interface GroupListener {
        void onBindGroup(ViewGroup group, List<View> clickViews, FrameLayout.LayoutParams layoutParams);
    }

    interface EventListener {
    }

    interface VideoListener {
        void onVideoLoad();

        void onVideoAdStartPlay();

        void onVideoAdContinuePlay();

        void onVideoAdPaused();

        void onVideoAdComplete();

        void onVideoError(int code, String msg);
    }
}

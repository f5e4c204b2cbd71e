/*
 * Lazily made singleton that ties the ad framework to the activity held by ActivityHolder. It
 * keeps AdConfigs by integer id, filled by AdConfig's constructor, and adds one FrameLayout per ad
 * type to the activity's content on first use. It also finds BaseAdViews by walking view trees.
 * Containers are cached by type and rebuilt when the held activity changes, so views land on
 * whichever activity is held at call time. closeAd here and ADManager.closeBanner both reach shown
 * ad views through findAdViews.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.widget.BaseAdView;
import com.brilavan.core.app.ActivityHolder;
import com.brilavan.core.common.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad framework's view of the host: its application, one full-screen container per ad type
 * on the held activity, and the configs by id.
 */
public class AdContext {
    private static AdContext instance;
    /**
     * Keyed by config id; a later config with the same id replaces the earlier one.
     */
    private final SparseArray<AdConfig> adParams = new SparseArray<>();
    /**
     * Ad type to container; an entry left from an old activity is replaced on the next
     * getContainer.
     */
    private final Map<String, FrameLayout> containers = new HashMap<>();

    public static AdContext getInstance() {
        if (instance == null) {
            instance = new AdContext();
        }
        return instance;
    }

    public Application getApplication() {
        return ActivityHolder.getInstance().getApplication();
    }

    void putAdParam(AdConfig config) {
        // Package-private, so only AdConfig's constructor registers configs.
        adParams.put(config.getId(), config);
    }

    public AdConfig getAdParam(int id) {
        // Null for an id never registered.
        return adParams.get(id);
    }

    /**
     * The container for this ad type on the held activity, made on first use and again for a new
     * activity.
     */
    public FrameLayout getContainer(String type) {
        Activity activity = ActivityHolder.getInstance().getActivity();
        FrameLayout container = containers.get(type);
        // Comparing the context by identity shows whether the cached container belongs to the
        // current activity; after an activity change, the old container stays on the old activity
        // and a fresh one is added.
        if (container == null || container.getContext() != activity) {
            container = new FrameLayout(activity);
            // Full screen, its width in pixels so that a wider ad can widen it and restore it.
            activity.addContentView(container, new ViewGroup.LayoutParams(ScreenUtils.getScreenSize(activity).getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            containers.put(type, container);
        }
        return container;
    }

    public void addAdView(View view, String type) {
        // Views stack in the order they are added, each later one on top.
        getContainer(type).addView(view);
    }

    /**
     * Closes every ad view shown on the held activity whose config has this position name.
     */
    public void closeAd(String positionName) {
        List<BaseAdView> shown = new ArrayList<>();
        // Searches the whole decor view, so ad views the host placed outside these containers are
        // found too.
        findAdViews(ActivityHolder.getInstance().getActivity().getWindow().getDecorView(), shown);
        for (BaseAdView adView : shown) {
            // getPositionName never returns null, so a null positionName matches no view; views
            // with no config are skipped.
            if (adView.getAdParam() != null && TextUtils.equals(positionName, adView.getAdParam().getPositionName())) {
                adView.closeAd();
            }
        }
    }

    static void findAdViews(View view, List<BaseAdView> found) {
        // The walk stops at a BaseAdView, so ad views nested inside another ad view are not
        // collected.
        if (view instanceof BaseAdView) {
            found.add((BaseAdView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findAdViews(group.getChildAt(i), found);
            }
        }
    }
}

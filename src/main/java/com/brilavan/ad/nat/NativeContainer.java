/*
 * Immutable bundle made by NativeViewBinder.build: a native ad layout's root view and the ids of
 * its media, logo, button, title, description and icon views, plus extra text view ids. It goes to
 * NativeAd.bindViews and on to the container listener. Ids never set on the binder arrive as 0.
 */
package com.brilavan.ad.nat;

import android.view.View;

import java.util.List;

/**
 * A binder's root view and the ids of the views it binds.
 */
public class NativeContainer {
    private final View view;
    private final int mediaViewId;
    private final int logoViewId;
    private final int buttonId;
    private final int titleId;
    private final int descId;
    private final int iconViewId;
    /**
     * The binder's own list, not a copy, so ids added to the binder after build appear here too.
     */
    private final List<Integer> textViewIds;

    public NativeContainer(View view, int mediaViewId, int logoViewId, int buttonId, int titleId, int descId, int iconViewId, List<Integer> textViewIds) {
        this.view = view;
        this.mediaViewId = mediaViewId;
        this.logoViewId = logoViewId;
        this.buttonId = buttonId;
        this.titleId = titleId;
        this.descId = descId;
        this.iconViewId = iconViewId;
        this.textViewIds = textViewIds;
    }

    public View getView() {
        return view;
    }
}

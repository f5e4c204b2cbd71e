/*
 * Builder for NativeContainer. Create it with the layout's root view, set the ids of the parts the
 * layout has, add any extra text view ids, then call build. Ids never set stay 0, the int default.
 */
package com.brilavan.ad.nat.binder;

import android.view.View;

import com.brilavan.ad.nat.NativeContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the ids of a native ad view's parts under its root view.
 */
public class NativeViewBinder {
    private final View rootView;
    private int mediaViewId;
    private int logoViewId;
    private int buttonId;
    private int titleId;
    private int descId;
    private int iconViewId;
    /**
     * Extra text view ids in the order added; duplicates are kept.
     */
    private final List<Integer> textViewIds = new ArrayList<>();

    public NativeViewBinder(View rootView) {
        this.rootView = rootView;
    }

    public void setMediaViewId(int mediaViewId) {
        this.mediaViewId = mediaViewId;
    }

    public void setLogoViewId(int logoViewId) {
        this.logoViewId = logoViewId;
    }

    public void setButtonId(int buttonId) {
        this.buttonId = buttonId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public void setDescId(int descId) {
        this.descId = descId;
    }

    public void setIconViewId(int iconViewId) {
        this.iconViewId = iconViewId;
    }

    public void addTextViewId(int textViewId) {
        textViewIds.add(textViewId);
    }

    public NativeContainer build() {
        // Passes this list itself, not a copy, so every container built from one binder shares it,
        // and a later addTextViewId changes all of them.
        return new NativeContainer(rootView, mediaViewId, logoViewId, buttonId, titleId, descId, iconViewId, textViewIds);
    }
}

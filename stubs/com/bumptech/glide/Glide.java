/*
 * Stand-in for Glide (not the real library): loads a drawable resource into an ImageView.
 */
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

public final class Glide {
    private int resourceId;

    private Glide() {
    }

    public static Glide with(Context context) {
        return new Glide();
    }

    public Glide load(int resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public void into(ImageView view) {
        // Sets it at once here; Glide may decode it on a background thread first.
        view.setImageResource(resourceId);
    }
}

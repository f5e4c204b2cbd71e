/*
 * Detaches a view from its parent group so it can be dropped or added somewhere else.
 * BaseAdView.closeAd relies on the no-parent case doing nothing, so closing an already closed view
 * is harmless.
 */
package com.brilavan.core.common.view;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {
    /**
     * Detaches the view from its parent; a null view or one without a parent is left as it is.
     */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}

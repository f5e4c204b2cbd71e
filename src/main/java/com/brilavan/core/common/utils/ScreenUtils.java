/*
 * Wraps the context's DisplayMetrics in a ScreenSize. Because the numbers come from the given
 * context's resources, two contexts with different configurations can report different sizes.
 */
package com.brilavan.core.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {
    /**
     * The display's width and height in pixels, as the context's resources see it.
     */
    public static ScreenSize getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ScreenSize(metrics.widthPixels, metrics.heightPixels);
    }
}

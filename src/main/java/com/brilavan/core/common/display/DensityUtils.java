/*
 * Each method scales by the display density (scaledDensity for sp) and adds 0.5 before the int
 * cast, which rounds positive values to the nearest pixel. For example, 15 dp at density 1.5 gives
 * 22.5 + 0.5 = 23 px. For a negative value the cast truncates toward zero: -1 dp at density 2
 * gives -1.5, which becomes -1.
 */
package com.brilavan.core.common.display;

import android.content.Context;

/**
 * Conversions between dp, sp and pixels, rounded to the nearest pixel.
 */
public class DensityUtils {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2sp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}

/*
 * Gathers the library's R.drawable ids in one class so that views name drawables through it. Each
 * field takes the R value of the same name, so a renamed or removed drawable fails compilation
 * here.
 */
package com.brilavan.ad.res;

import com.brilavan.ad.R;

/**
 * The library's drawable resources, as the views name them.
 */
public class ResourceDrawable {
    public static final int bg_guanggao_vigame = R.drawable.bg_guanggao_vigame;
    public static final int blur = R.drawable.blur;
    public static final int native_close = R.drawable.native_close;
    public static final int native_msg_gif_bg = R.drawable.native_msg_gif_bg;
    public static final int native_msg_gif_border = R.drawable.native_msg_gif_border;
    public static final int plaque_bg9 = R.drawable.plaque_bg9;
    public static final int plaque_media_bg15 = R.drawable.plaque_media_bg15;
}

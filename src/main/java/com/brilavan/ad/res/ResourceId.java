/*
 * Gathers the library's R.id ids in one class so that views find their parts through it. Each
 * field takes the R value of the same name, so the layouts must keep each id, and a renamed id
 * fails compilation here.
 */
package com.brilavan.ad.res;

import com.brilavan.ad.R;

/**
 * The library's id resources, as the views name them.
 */
public class ResourceId {
    public static final int app_icon = R.id.app_icon;
    public static final int app_name = R.id.app_name;
    public static final int app_version = R.id.app_version;
    public static final int banner_bg = R.id.banner_bg;
    public static final int bottom_layout = R.id.bottom_layout;
    public static final int btn_layout = R.id.btn_layout;
    public static final int close_view = R.id.close_view;
    /**
     * Separate ids from close_view, so a layout can carry two distinct close controls.
     */
    public static final int close_view2 = R.id.close_view2;
    public static final int constraintLayout = R.id.constraintLayout;
    public static final int desc_text = R.id.desc_text;
    public static final int dialog_btn = R.id.dialog_btn;
    public static final int dialog_dy_btn = R.id.dialog_dy_btn;
    public static final int dialog_layout = R.id.dialog_layout;
    public static final int dialog_layout_2 = R.id.dialog_layout_2;
    public static final int fl_mediaViewContainer = R.id.fl_mediaViewContainer;
    public static final int gif_image = R.id.gif_image;
    public static final int img_big = R.id.img_big;
    public static final int img_icon = R.id.img_icon;
    public static final int img_line = R.id.img_line;
    public static final int img_logo = R.id.img_logo;
    public static final int logo_view = R.id.logo_view;
    /**
     * The field name must match the id in the layout exactly, spelling included, or this line does
     * not compile.
     */
    public static final int p_titleveiw = R.id.p_titleveiw;
    public static final int re_layout = R.id.re_layout;
    public static final int title_text = R.id.title_text;
    public static final int top_layout = R.id.top_layout;
    public static final int tv_source = R.id.tv_source;
}

/*
 * Gathers the library's R.layout ids in one class so that views inflate layouts through it. Each
 * field takes the R value of the same name. Removing or renaming a layout file under res therefore
 * fails compilation here, and the code that inflates it is never reached. Every field is a plain
 * int and carries no other data.
 */
package com.brilavan.ad.res;

import com.brilavan.ad.R;

/**
 * The library's layout resources, as the views name them.
 */
public class ResourceLayout {
    public static final int native_gif_banner = R.layout.native_gif_banner;
    public static final int native_msg_dialog0 = R.layout.native_msg_dialog0;
    public static final int native_msg_dialog1 = R.layout.native_msg_dialog1;
    public static final int native_msg_dialog2 = R.layout.native_msg_dialog2;
    public static final int native_msg_dialog3 = R.layout.native_msg_dialog3;
    public static final int native_msg_dialog4 = R.layout.native_msg_dialog4;
    public static final int native_msg_dialog5 = R.layout.native_msg_dialog5;
    public static final int native_msg_dialog6 = R.layout.native_msg_dialog6;
    public static final int native_newyear_banner = R.layout.native_newyear_banner;
    public static final int native_plaque_dialog1 = R.layout.native_plaque_dialog1;
    public static final int native_plaque_dialog2 = R.layout.native_plaque_dialog2;
    public static final int native_plaque_dialog3 = R.layout.native_plaque_dialog3;
    public static final int native_plaque_dialog4 = R.layout.native_plaque_dialog4;
    public static final int native_plaque_dialog5 = R.layout.native_plaque_dialog5;
    public static final int native_plaque_dialog6 = R.layout.native_plaque_dialog6;
    public static final int native_plaque_dialog7 = R.layout.native_plaque_dialog7;
    public static final int native_plaque_dialog8 = R.layout.native_plaque_dialog8;
    /**
     * The name is taken as it stands and has to match the layout file's name exactly.
     */
    public static final int native_plaque_dialog910 = R.layout.native_plaque_dialog910;
    public static final int native_plaque_dialog1112 = R.layout.native_plaque_dialog1112;
    public static final int native_plaque_dialog1314 = R.layout.native_plaque_dialog1314;
    public static final int native_plaque_dialog15 = R.layout.native_plaque_dialog15;
    public static final int native_plaque_dialog16 = R.layout.native_plaque_dialog16;
    public static final int native_plaque_dialog17 = R.layout.native_plaque_dialog17;
    public static final int native_splash_view = R.layout.native_splash_view;
    /**
     * A layout of its own, with its own id, separate from native_splash_view.
     */
    public static final int native_splash_view_landscape = R.layout.native_splash_view_landscape;
    public static final int native_yuans_view = R.layout.native_yuans_view;
}

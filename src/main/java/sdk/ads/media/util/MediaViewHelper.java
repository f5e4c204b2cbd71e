/*
 * Makes a freshly added media view visible and asks for a new layout. A null view is ignored, so
 * callers may pass a media view that has not been created.
 */
package sdk.ads.media.util;

import android.view.View;

public class MediaViewHelper {
    /**
     * Readies a media view that was just added to its container: shown and laid out anew.
     */
    public static void setup(View mediaView) {
        if (mediaView != null) {
            mediaView.setVisibility(View.VISIBLE);
            mediaView.requestLayout();
        }
    }
}

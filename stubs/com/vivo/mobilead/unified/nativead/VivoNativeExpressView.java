/*
 * Stand-in for the vivo ad SDK (not the real SDK): plain placeholder ads that let the adapter run.
 */
package com.vivo.mobilead.unified.nativead;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandIn;
import com.vivo.mobilead.unified.base.callback.MediaListener;

/**
 * The rendered ad: a content FrameLayout holding the ad block, sized from the params in dp (a
 * missing height is 9/16 of the width), and a close row: a LinearLayout holding the RelativeLayout
 * described as closeContainer.
 */
public class VivoNativeExpressView extends FrameLayout {
    private final UnifiedVivoNativeExpressAdListener listener;
    private MediaListener mediaListener;
    private boolean shown;

    VivoNativeExpressView(Context context, AdParams params, UnifiedVivoNativeExpressAdListener listener) {
        super(context);
        this.listener = listener;
        int width = params.getNativeExpressWidth() > 0 ? StandIn.dp(context, params.getNativeExpressWidth()) : LayoutParams.MATCH_PARENT;
        int height = params.getNativeExpressHeight() > 0 ? StandIn.dp(context, params.getNativeExpressHeight())
                : width > 0 ? width * 9 / 16 : LayoutParams.WRAP_CONTENT;
        FrameLayout content = new FrameLayout(context);
        content.addView(StandIn.placeholder(context, 0xFFF4511E, v -> listener.onAdClick(this)), new LayoutParams(width, height, Gravity.CENTER));
        LinearLayout closeRow = new LinearLayout(context);
        RelativeLayout closeContainer = new RelativeLayout(context);
        closeContainer.setContentDescription("closeContainer");
        closeContainer.addView(StandIn.control(context, "×", v -> listener.onAdClose(this)),
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        closeRow.addView(closeContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(closeRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shown) {
            shown = true;
            listener.onAdShow(this);
            if (mediaListener != null) {
                mediaListener.onVideoStart();
            }
        }
    }

    public void pause() {
        if (mediaListener != null) {
            mediaListener.onVideoPause();
        }
    }

    public void resume() {
        if (mediaListener != null) {
            mediaListener.onVideoPlay();
        }
    }

    public void destroy() {
        removeAllViews();
        StandIn.remove(this);
        mediaListener = null;
    }
}

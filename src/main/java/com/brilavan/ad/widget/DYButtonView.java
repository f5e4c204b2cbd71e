/*
 * A call-to-action button made of two layers: this FrameLayout's own background and a white,
 * centred TextView that fills it except for a 4 dp margin on every side. The margin lets the outer
 * background show as a ring around the inner view. setButtonColor paints the inner view,
 * setRipplesColor paints the ring, and callers set the text through getButtonView.
 */
package com.brilavan.ad.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilavan.core.common.display.DensityUtils;

/**
 * A call-to-action button: a TextView inset in a ring that is this view's own background.
 */
public class DYButtonView extends FrameLayout {
    private final TextView buttonView;

    public DYButtonView(Context context) {
        this(context, null);
    }

    public DYButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonView = new TextView(context);
        buttonView.setGravity(Gravity.CENTER);
        buttonView.setTextColor(Color.WHITE);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The ring width is the same on all four sides. At density 2 it is 8 px (4 * 2 + 0.5,
        // truncated).
        int ring = DensityUtils.dip2px(context, 4);
        lp.setMargins(ring, ring, ring, ring);
        addView(buttonView, lp);
    }

    public TextView getButtonView() {
        return buttonView;
    }

    public void setButtonColor(int color) {
        buttonView.setBackgroundColor(color);
    }

    public void setRipplesColor(int color) {
        setBackgroundColor(color);
    }
}

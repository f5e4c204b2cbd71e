/*
 * Lets an ad area keep its shape on any screen. Callers set the ratio and the orientation, each of
 * which requests a new layout. onMeasure then replaces the incoming specs with two EXACTLY specs
 * before FrameLayout measures the children, so the children see the derived size, not the
 * parent's.
 */
package com.brilavan.ad.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that keeps a width-to-height ratio while measuring: in portrait the height follows
 * the width, in landscape the width follows the height. A ratio of 0 measures as a plain
 * FrameLayout.
 */
public class RatioFrameLayout extends FrameLayout {
    private float ratio;
    /**
     * Only the exact SCREEN_ORIENTATION_LANDSCAPE value switches to height-driven sizing. Any
     * other value, sensor landscape included, takes the portrait path.
     */
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public float getRatio() {
        return ratio;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of zero or below leaves both specs untouched.
        if (ratio > 0) {
            if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                int height = MeasureSpec.getSize(heightMeasureSpec);
                // The width is the height times the ratio, truncated. Height 300 at ratio 1.5
                // gives width 450.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (height * ratio), MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else {
                // getSize ignores the spec mode, so an UNSPECIFIED width of 0 gives a height of 0.
                int width = MeasureSpec.getSize(widthMeasureSpec);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                // Width 600 at ratio 1.5 gives height 400. The cast truncates, so 601 / 1.5 =
                // 400.67 also gives 400.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

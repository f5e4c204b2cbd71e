/*
 * Stand-in for the vivo ad SDK (not the real SDK): plain placeholder ads that let the adapter run.
 */
package com.vivo.mobilead.unified.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.function.Consumer;

/**
 * What the stand-in's ads share: answers on the main looper and the placeholder views.
 */
public final class StandIn {
    public static final int ERROR_EMPTY_ID = 1001;
    public static final int ERROR_NOT_READY = 1002;
    public static final int ERROR_NO_ACTIVITY = 1003;

    private StandIn() {
    }

    public static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /** Answers on the main looper: ready, or failed when the id is empty. */
    public static void answer(String id, Runnable ready, Consumer<VivoAdError> failed) {
        mainHandler().post(() -> {
            if (TextUtils.isEmpty(id)) {
                failed.accept(new VivoAdError(ERROR_EMPTY_ID, "id is empty"));
            } else {
                ready.run();
            }
        });
    }

    public static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A solid block with the word AD; a tap on it is the ad's click. */
    public static TextView placeholder(Context context, int color, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setOnClickListener(onClick);
        return view;
    }

    /** A dark control with a word on it, for closing or skipping. */
    public static TextView control(Context context, String word, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText(word);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xCC333333);
        int pad = dp(context, 4);
        view.setPadding(pad, pad, pad, pad);
        view.setOnClickListener(onClick);
        return view;
    }

    /** A full-screen layer: the placeholder, and the control at the top right. */
    public static FrameLayout screen(Context context, int color, View.OnClickListener onClick, View control) {
        FrameLayout screen = new FrameLayout(context);
        screen.addView(placeholder(context, color, onClick), new FrameLayout.LayoutParams(-1, -1));
        screen.addView(control, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        return screen;
    }

    public static void remove(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Runs once, the first time the view is attached to a window. */
    public static void whenShown(View view, Runnable shown) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                shown.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}

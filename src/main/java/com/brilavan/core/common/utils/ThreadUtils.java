/*
 * Lets code on any thread schedule work on the main thread. Each call builds a new Handler, so
 * this class keeps nothing through which a scheduled task could be removed again.
 */
package com.brilavan.core.common.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    /**
     * Runs the task on the main looper after the delay in milliseconds.
     */
    public static void postDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}

/*
 * Every call fetches the preferences file through ActivityHolder's application, so setActivity
 * must have run first; otherwise getSharedPreferences is called on null. putInt commits with
 * apply, which updates the in-memory copy at once, so a getInt right after it in the same process
 * already returns the new value.
 */
package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilavan.core.app.ActivityHolder;

/**
 * Int values in the held application's SharedPreferences, one preferences file per name.
 */
public class SpUtils {
    private static SharedPreferences preferences(String file) {
        return ActivityHolder.getInstance().getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static int getInt(String file, String key, int defValue) {
        return preferences(file).getInt(key, defValue);
    }

    public static void putInt(String file, String key, int value) {
        preferences(file).edit().putInt(key, value).apply();
    }
}

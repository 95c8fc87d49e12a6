package com.wdjk.jrweidlib.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stand-in (see util.ActivityStack): the app's default preferences.
 */
public class PreferenceUtils {

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}

package com.wdjk.jrweidlib.utils;

import android.util.Log;

/**
 * Stand-in (see util.ActivityStack): debug log.
 */
public class LogUtil {

    public static void log(String message) {
        Log.d("LogUtil", message);
    }
}

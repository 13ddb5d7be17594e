package com.common.cliplib.util;

import android.util.Log;

/**
 * Log output of the clip library, under one tag unless a tag is given.
 */
public class ClipLogUtil {
    private static final String TAG = "ClipLib";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}

package com.torvovex.helper.utils;

import android.util.Log;

/**
 * The app's log: debug and info are written only in debug builds, warnings always.
 */
public class AppLog {
    private static final String TAG = "TorvoVex";
    /** Whether debug and info lines are written; set by the Application for debug builds. */
    public static boolean enabled;

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}

package com.torvovex.helper.utils;

/**
 * Short-named log calls used by some screens; they write through AppLog.
 */
public class Logger {
    public static void log(String msg) {
        AppLog.debug(msg);
    }

    public static void log(String tag, String msg) {
        AppLog.debug(tag, msg);
    }

    public static void d(String msg) {
        AppLog.debug(msg);
    }

    public static void d(String tag, String msg) {
        AppLog.debug(tag, msg);
    }

    public static void w(String tag, String msg) {
        AppLog.warn(tag + ": " + msg);
    }
}

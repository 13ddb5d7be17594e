/*
 * Writes a one-argument message through AppLog.debug, so it only shows when AppLog is enabled.
 */
package com.torvovex.helper.utils;

/**
 * One-argument debug log.
 */
public class LogUtils {
    public static void log(String msg) {
        AppLog.debug(msg);
    }
}

package com.torvovex.helper.utils;

import android.os.Build;

/**
 * Checks for phone makers whose system behaves differently.
 */
public class RomUtils {
    public static boolean isMaker(String... makers) {
        String m = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        for (String maker : makers) {
            if (m.contains(maker)) return true;
        }
        return false;
    }

    /** MIUI reports a newly granted permission only a moment after the settings page closes. */
    public static boolean needDelay() {
        return isMaker("xiaomi");
    }
}

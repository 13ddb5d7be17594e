package com.torvovex.helper.utils;

/**
 * Feature switches of this build.
 */
public class AppSwitches {
    private static final boolean SHARE_HIDDEN = false;

    /** True when share buttons are left out of this build. */
    public static boolean isShareHidden() {
        return SHARE_HIDDEN;
    }
}

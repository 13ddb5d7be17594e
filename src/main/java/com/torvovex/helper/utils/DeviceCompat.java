package com.torvovex.helper.utils;

/**
 * Device quirks that the permission screen works around.
 */
public class DeviceCompat {
    /** True where the float permission has to be read again a moment after resume. */
    public static boolean needsDelayedCheck() {
        return RomUtils.needDelay();
    }
}

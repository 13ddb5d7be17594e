package com.torvovex.helper.utils;

/**
 * Where the accessibility switch of this app sits on the device.
 */
public class AppInitializer {
    /** True on systems that list installed accessibility services under a 「无障碍」 page. */
    public static boolean isRequireAccessibility() {
        return RomUtils.isMaker("xiaomi", "huawei", "honor", "oppo", "vivo", "meizu");
    }

    public static boolean needsAccessibilityHint() {
        return isRequireAccessibility();
    }
}

package com.common.cliplib.util;

/**
 * Whether coupon links open through MiddleActivity instead of straight in the shop app.
 */
public class FeatureSwitch {
    public static final String KEY_MIDDLE_PAGE = "middle_page_open";

    public static boolean isEnabled() {
        return AuthStore.getBoolean(KEY_MIDDLE_PAGE, false);
    }
}

package com.garnotia.coupon.lib.utils;

import com.common.cliplib.util.AuthStore;

/**
 * The coupon lib's settings, read from the clip lib's store where they are kept.
 */
public class SPHelperImpl {
    public static boolean getBoolean(String key, boolean defValue) {
        return AuthStore.getBoolean(key, defValue);
    }
}

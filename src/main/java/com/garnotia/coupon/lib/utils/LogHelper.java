package com.garnotia.coupon.lib.utils;

import android.util.Log;

/**
 * Log lines of the coupon lib under one tag.
 */
public class LogHelper {
    private static final String TAG = "CouponLib";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}

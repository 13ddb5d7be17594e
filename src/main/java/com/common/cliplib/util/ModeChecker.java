package com.common.cliplib.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Coupon mode: the host app has the shortcut screen, so the float window shows the coupon itself
 * and hands over to that screen; without it the coupon opens in CouponActivity.
 */
public class ModeChecker {
    public static final String SHORTCUT_ACTIVITY = "com.torvovex.helper.activity.ShortcutV2Activity";

    public static boolean isCouponMode(Context context) {
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(context, SHORTCUT_ACTIVITY), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

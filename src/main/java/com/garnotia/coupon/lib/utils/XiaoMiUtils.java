/*
 * Reads the MIUI version-name property through the hidden SystemProperties.get by reflection. An
 * empty value or any reflection failure means not MIUI.
 */
package com.garnotia.coupon.lib.utils;

import android.text.TextUtils;

/**
 * Tells whether the phone runs MIUI.
 */
public class XiaoMiUtils {
    public static boolean isMIUI() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            String name = (String) c.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return !TextUtils.isEmpty(name);
        } catch (Exception e) {
            return false;
        }
    }
}

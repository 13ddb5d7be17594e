// Stand-in for the coupon hook library's module switch: the module never runs here.
package com.url.coupon.lib01.xposed;

public class XposedEnable {

    public static boolean isEnable() {
        return false;
    }
}

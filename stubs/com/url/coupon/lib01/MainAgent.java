// Stand-in for the coupon hook library's agent: no hook framework is installed here.
package com.url.coupon.lib01;

public class MainAgent {

    public static boolean isXposedFrameInstall() {
        return false;
    }
}

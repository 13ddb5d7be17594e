// Stand-in for the coupon hook library's config writer: no hook module is here to take the config.
package com.url.coupon.lib01.common.interfaze;

import android.content.Context;

import com.url.coupon.lib01.common.InterfaceReceiver;

public class ConfigUtil {

    /** With no module to answer, the receiver is never called back. */
    public static void update(Context context, String packageName, boolean xposedOpen, boolean autoOpen,
                              InterfaceReceiver receiver) {
    }
}

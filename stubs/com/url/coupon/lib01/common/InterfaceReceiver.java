// Stand-in for the coupon hook library's config callback.
package com.url.coupon.lib01.common;

import java.util.Map;

public abstract class InterfaceReceiver {

    protected abstract void onCallBackConfig(Map<String, Boolean> config);
}

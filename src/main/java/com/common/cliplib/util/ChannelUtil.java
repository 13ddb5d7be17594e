package com.common.cliplib.util;

import com.common.cliplib.network.http.CouponParams;

/**
 * The install channel sent with the clip library's requests.
 */
public class ChannelUtil {
    public static String getChannel() {
        return com.torvovex.helper.utils.AppConfig.getChannel();
    }

    /** Sets the channel and the request type (1 text, 2 item id) of a coupon request. */
    public static void applyRequestType(CouponParams params, int type) {
        params.channel = getChannel();
        params.setType(type);
    }
}

package com.common.cliplib.util;

import org.xutils.http.RequestParams;

/**
 * The install channel sent with the clip library's requests.
 */
public class ChannelUtil {
    public static String getChannel() {
        return com.torvovex.helper.utils.AppConfig.getChannel();
    }

    /** Adds the channel and the request type (1 text, 2 item id) to a coupon request. */
    public static void applyRequestType(RequestParams params, int type) {
        params.addBodyParameter("channel", getChannel());
        params.addBodyParameter("type", String.valueOf(type));
    }
}

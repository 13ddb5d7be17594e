package com.torvovex.helper.utils;

/**
 * The install channel sent with encrypted requests.
 */
public class ChannelHelper {
    public static String getChannelId() {
        return AppConfig.getChannelId();
    }
}

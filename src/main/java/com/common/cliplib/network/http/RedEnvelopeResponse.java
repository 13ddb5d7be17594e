/*
 * Reply of a red-envelope claim, parsed by Gson; data carries the envelope code, the money as text
 * and a found-coupon count.
 */
package com.common.cliplib.network.http;

import org.xutils.http.annotation.HttpResponse;

/**
 * The claimed red envelope; code 200 when claimed.
 */
@HttpResponse(parser = ClipJsonRespParser.class)
public class RedEnvelopeResponse extends CommonCodeResponse {
    public RedEnvelopeData data;

    public static class RedEnvelopeData {
        public String envelope_code;
        public String money;
        public int find_coupon_count;
    }
}

package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonResponse;

import org.xutils.http.annotation.HttpResponse;

/**
 * Lowest price of a coupon's item and the period it covers (addday 1 a month, 3 a quarter).
 */
@HttpResponse(parser = JsonRespParser.class)
public class CouponsTagResponse extends CommonResponse {
    public TagData data;

    public static class TagData {
        public float low_price;
        public int addday;
    }
}

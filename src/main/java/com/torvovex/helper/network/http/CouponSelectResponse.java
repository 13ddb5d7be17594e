/*
 * Holds one page of brand selection coupons with its total; the coupon list is private and read
 * through getData, while total is a public field.
 */
package com.torvovex.helper.network.http;

import com.torvovex.helper.network.data.CouponModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Encrypted page of brand selection coupons.
 */
@HttpResponse(parser = JsonRespParser.class)
public class CouponSelectResponse extends EncryptCommonResponse {
    public int total;
    private List<CouponModel> data;

    public List<CouponModel> getData() {
        return data;
    }
}

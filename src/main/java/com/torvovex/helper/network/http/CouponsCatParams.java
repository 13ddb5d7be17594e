package com.torvovex.helper.network.http;

/**
 * Pages through the low-price coupons of the category screen (action getLowPrice).
 */
public class CouponsCatParams extends EncryptCommonParams {
    public int page;

    public CouponsCatParams(String uri) {
        super(uri);
    }
}

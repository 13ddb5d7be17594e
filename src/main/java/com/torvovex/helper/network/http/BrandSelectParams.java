package com.torvovex.helper.network.http;

/**
 * Pages through the brand selection coupons (action chooseCoupon).
 */
public class BrandSelectParams extends EncryptCommonParams {
    public int page;

    public BrandSelectParams(String uri) {
        super(uri);
    }
}

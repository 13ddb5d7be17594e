package com.common.cliplib.network.http;

/**
 * Looks up the JD coupon of a copied link or sku id (strUrl).
 */
public class JdCouponParams extends CommonRebateParams {
    public String strUrl;

    public JdCouponParams(String uri) {
        super(uri);
    }
}

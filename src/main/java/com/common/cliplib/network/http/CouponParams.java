package com.common.cliplib.network.http;

/**
 * Converts a copied Taobao link (url) or coupon text (coupon), signed with the clip's public key;
 * type is the request type (1 text, 2 link).
 */
public class CouponParams extends CommonRebateParams {
    private String url;
    private String coupon;
    private int type;

    public CouponParams(String uri, String key) {
        super(uri, key);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public void setType(int type) {
        this.type = type;
    }
}

package com.torvovex.helper.network.http;

/**
 * Coupon search that also sends the list's act.
 */
public class NewCouponParms extends CouponParams {
    private String act;

    public NewCouponParms(String uri) {
        super(uri);
    }

    public void setAct(String act) {
        this.act = act;
    }
}

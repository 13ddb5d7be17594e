package com.common.cliplib.network.http;

/**
 * Reports repeated coupon lookup failures (by channel), or the user's daily use (by accid).
 */
public class CouponWaringParams extends CommonRebateParams {
    public String accid;

    public CouponWaringParams(String uri) {
        super(uri);
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}

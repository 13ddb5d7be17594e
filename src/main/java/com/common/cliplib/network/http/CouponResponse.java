package com.common.cliplib.network.http;

import com.common.cliplib.network.data.Coupon;

import org.xutils.http.annotation.HttpResponse;

/**
 * The converted coupon; state true with msg "ok" on success, else msg tells why.
 */
@HttpResponse(parser = ClipJsonRespParser.class)
public class CouponResponse extends CommonResponse {
    private Coupon data;

    public Coupon getData() {
        return data;
    }
}

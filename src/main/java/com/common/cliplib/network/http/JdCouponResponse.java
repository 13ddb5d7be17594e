package com.common.cliplib.network.http;

import com.common.cliplib.network.data.JdCouponModel;

import org.xutils.http.annotation.HttpResponse;

/**
 * The JD good and coupon for a link or sku id.
 */
@HttpResponse(parser = ClipJsonRespParser.class)
public class JdCouponResponse extends CommonCodeResponse {
    public JdCouponModel data;
}

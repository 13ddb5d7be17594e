package com.common.cliplib.network.http;

import org.xutils.http.annotation.HttpResponse;

/**
 * Reply of a coupon failure report or daily-use update; code 200 when stored.
 */
@HttpResponse(parser = ClipJsonRespParser.class)
public class CouponWaringResponse extends CommonCodeResponse {
}

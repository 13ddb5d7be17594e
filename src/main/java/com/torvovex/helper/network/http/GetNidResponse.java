/*
 * Reply to a coupon search, holding a total and one CouponModel. JsonRespParser reads it as plain
 * JSON because this class is not on its decrypt list.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonResponse;
import com.torvovex.helper.network.data.CouponModel;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonRespParser.class)
public class GetNidResponse extends CommonResponse {

    public int total;

    public CouponModel data;
}

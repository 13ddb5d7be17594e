/*
 * Reply to a single keyword lookup, decoded by ClipJsonRespParser into a result code and one
 * CouponModel.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.ClipJsonRespParser;
import com.common.cliplib.network.http.CommonResponse;
import com.torvovex.helper.network.data.CouponModel;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = ClipJsonRespParser.class)
public class CouponWordResponse extends CommonResponse {

    public  int code;

    public CouponModel data;
}

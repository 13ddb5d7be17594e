package com.torvovex.helper.network.http;

import com.torvovex.helper.network.data.CouponnLabelModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Encrypted filter labels of a coupon list.
 */
@HttpResponse(parser = JsonRespParser.class)
public class CouponLabelResponse extends EncryptCommonResponse {
    public List<CouponnLabelModel> data;
}

package com.torvovex.helper.network.http;

import com.torvovex.helper.network.data.CouponModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Encrypted page of low-price coupons; total is the number of pages.
 */
@HttpResponse(parser = JsonRespParser.class)
public class CouponsCatResponse extends EncryptCommonResponse {
    private int total;
    private List<CouponModel> data;

    public int getTotal() {
        return total;
    }

    public List<CouponModel> getData() {
        return data;
    }
}

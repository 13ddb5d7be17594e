/*
 * Holds the reply of a keyword goods search: code carries the status, and data groups the coupons
 * and the shopping strategies found for the keyword.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonResponse;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.data.StrategyModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Coupons and shopping strategies found for a keyword; code 10000 is success.
 */
@HttpResponse(parser = JsonRespParser.class)
public class AiFindGoodsResponse extends CommonResponse {
    public int code;
    public GoodsData data;

    /**
     * Both result lists sit inside this one object, so a reply without data leaves neither list
     * reachable.
     */
    public static class GoodsData {
        public List<CouponModel> coupons;
        public List<StrategyModel> strategys;
    }
}

package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonCodeResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Imported orders grouped by money type ("1" rebate, "5" withdrawable) with their total money.
 */
@HttpResponse(parser = JsonRespParser.class)
public class GetRebateOrderCountRes extends CommonCodeResponse {
    public List<RebateOrderCountModel> data;

    public static class RebateOrderCountModel {
        public String moneytype;
        public String money;
        public List<String> list;
    }
}

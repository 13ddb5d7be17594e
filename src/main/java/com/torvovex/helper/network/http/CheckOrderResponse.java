package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonCodeResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Settlement state of imported orders; moneytype stays empty or "-1" until an order is settled.
 */
@HttpResponse(parser = JsonRespParser.class)
public class CheckOrderResponse extends CommonCodeResponse {
    public List<NewOrderModel> data;

    public static class NewOrderModel {
        public String moneytype;
    }
}

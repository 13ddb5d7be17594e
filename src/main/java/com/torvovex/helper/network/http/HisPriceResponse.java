package com.torvovex.helper.network.http;

import com.torvovex.helper.network.data.GoodPriceModel;

import org.xutils.http.annotation.HttpResponse;

/**
 * Encrypted price history of an item (action itemPrice).
 */
@HttpResponse(parser = JsonRespParser.class)
public class HisPriceResponse extends EncryptCommonResponse {
    public GoodPriceModel data;
}

package com.torvovex.helper.network.http;

import com.torvovex.helper.network.data.GainHistoryModel;

import org.xutils.http.annotation.HttpResponse;

/**
 * Encrypted comparison of an item's price with its history.
 */
@HttpResponse(parser = JsonRespParser.class)
public class GainHistoryRes extends EncryptCommonResponse {
    private GainHistoryModel data;

    public GainHistoryModel getData() {
        return data;
    }
}

package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

/**
 * Lists the brands shown as tabs of the price comparison list.
 */
public class PriceRatioLogoParams extends CommonRebateParams {
    public String appid;

    public PriceRatioLogoParams(String uri) {
        super(uri);
    }
}

package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

/**
 * Asks for the newest single-product offer.
 */
public class NewProductParams extends CommonRebateParams {
    public String appid;

    public NewProductParams(String uri) {
        super(uri);
    }
}

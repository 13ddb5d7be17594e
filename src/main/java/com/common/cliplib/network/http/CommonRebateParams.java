package com.common.cliplib.network.http;

import org.xutils.http.RequestParams;
import org.xutils.http.app.ParamsBuilder;

/**
 * Base of the rebate api requests: xUtils sends every field of the params object (null ones
 * skipped) as a request parameter.
 */
public class CommonRebateParams extends RequestParams {

    /**
     * 渠道号
     */
    public String channel;

    private String callbackFlag;

    public CommonRebateParams(String uri) {
        super(uri);
    }

    public CommonRebateParams(String uri, String callbackFlag) {
        super(uri);
        this.callbackFlag = callbackFlag;
    }

    public CommonRebateParams(String uri, ParamsBuilder builder, String[] signs, String[] cacheKeys) {
        super(uri, builder, signs, cacheKeys);
    }
}

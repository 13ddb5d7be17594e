/*
 * Request parameters that add two string ids, accid and appid, to the fields of
 * CommonRebateParams.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

/**
 * 微信支付码
 */
public class WeiXinPayParams extends CommonRebateParams {

    public String accid;      // 用户uid
    public String appid;      // 店铺appID

    public WeiXinPayParams(String callbackFlag) {
        super(callbackFlag);
    }
}

package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

/**
 * Sign-in reward request: records or lists the Taobao coins (platform 1) or JD beans (platform 2) of an account.
 */
public class AddCoinAndJDParams extends CommonRebateParams {
    public String appid;
    public String account;
    public int platform;
    public int num;

    public AddCoinAndJDParams(String uri) {
        super(uri);
    }
}

package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

/**
 * Withdrawal request for the given amount; an empty money only probes the service.
 */
public class AppWithdrawalsParams extends CommonRebateParams {
    public String appid;
    public String uuid;
    public String accid;
    public String money;

    public AppWithdrawalsParams(String uri) {
        super(uri);
    }
}

package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

/**
 * Pages through a user's rebate orders or withdrawals.
 */
public class RebeateListParams extends CommonRebateParams {
    public String appid;
    public String uuid;
    public String accid;
    public int pageno;
    public int moneytype;

    public RebeateListParams(String uri) {
        super(uri);
    }
}

package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

/**
 * Exchanges a red packet's envelope code for cash.
 */
public class RedCashParams extends CommonRebateParams {
    public String uuid;
    public String accid;
    public String envelope_code;
    public int id;

    public RedCashParams(String uri) {
        super(uri);
    }
}

package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

/**
 * Syncs the red packets claimed before login to the account.
 */
public class ChangeMoneyStatusParams extends CommonRebateParams {
    public String appid;
    public String uuid;
    public String accid;

    public ChangeMoneyStatusParams(String uri) {
        super(uri);
    }
}

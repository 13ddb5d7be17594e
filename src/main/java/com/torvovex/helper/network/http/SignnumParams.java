package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

/**
 * Asks for an account's consecutive sign-in days and reward totals.
 */
public class SignnumParams extends CommonRebateParams {
    public String appid;
    public String account;

    public SignnumParams(String uri) {
        super(uri);
    }
}

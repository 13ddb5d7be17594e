package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

/**
 * Lists the red packets already claimed, filtered by status.
 */
public class GetAllRedParams extends CommonRebateParams {
    public String appid;
    public String uuid;
    public String accid;
    public int status;

    public GetAllRedParams(String uri) {
        super(uri);
    }
}

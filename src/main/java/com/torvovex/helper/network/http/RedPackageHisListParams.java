package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

/**
 * Lists a user's red packet history of one type.
 */
public class RedPackageHisListParams extends CommonRebateParams {
    public String appid;
    public String uuid;
    public String accid;
    public int type;

    public RedPackageHisListParams(String uri) {
        super(uri);
    }
}

package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

/**
 * Uploads one order id that the user imports by hand.
 */
public class UpLoderParams extends CommonRebateParams {
    public String appid;
    public String uuid;
    public String accid;
    public String orderid;

    public UpLoderParams(String uri) {
        super(uri);
    }
}

package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

/**
 * Asks for the random amount of the new-user red packet.
 */
public class GetRandNumParams extends CommonRebateParams {
    public String appid;
    public String uuid;
    public String accid;
    public int type;

    public GetRandNumParams(String uri) {
        super(uri);
    }
}

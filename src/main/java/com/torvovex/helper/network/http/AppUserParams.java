package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

/**
 * Asks the user centre for the wallet data of a user.
 */
public class AppUserParams extends CommonRebateParams {
    public String appid;
    public String uuid;
    public String accid;
    public String registration_id;

    public AppUserParams(String uri) {
        super(uri);
    }
}

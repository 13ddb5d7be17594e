/*
 * Request parameters that pair a user id with an invite code, both sent as strings on top of
 * CommonRebateParams.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

public class BindInviteCodeParams extends CommonRebateParams {

    /**
     * 用户ID
     */
    public String accid;
    /**
     * 邀请码
     */
    public String invite_code;

    public BindInviteCodeParams(String callbackFlag) {
        super(callbackFlag);
    }

}

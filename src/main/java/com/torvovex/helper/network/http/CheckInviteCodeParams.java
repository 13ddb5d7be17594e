/*
 * Request parameters carrying only an invite code, without the user id that BindInviteCodeParams
 * also sends.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

public class CheckInviteCodeParams extends CommonRebateParams {

    /**
     * 邀请码
     */
    public String invite_code;

    public CheckInviteCodeParams(String callbackFlag) {
        super(callbackFlag);
    }

}

/*
 * Request parameters with two strings, the user id accid and agent_type, added to
 * CommonRebateParams.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

public class InvitationParams extends CommonRebateParams {

    public String accid;
    public String agent_type;

    public InvitationParams(String callbackFlag) {
        super(callbackFlag);
    }
}

package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

/**
 * Claims the red packet for an invited friend.
 */
public class FriendsRedPacketParams extends CommonRebateParams {
    public String appid;
    public String uuid;
    public String accid;

    public FriendsRedPacketParams(String uri) {
        super(uri);
    }
}

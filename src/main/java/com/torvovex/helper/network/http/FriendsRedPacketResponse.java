package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonCodeResponse;

import org.xutils.http.annotation.HttpResponse;

/**
 * The red packet claimed for an invited friend.
 */
@HttpResponse(parser = JsonRespParser.class)
public class FriendsRedPacketResponse extends CommonCodeResponse {
    public RedPacket data;

    public static class RedPacket {
        public int id;
        public String code;
    }
}

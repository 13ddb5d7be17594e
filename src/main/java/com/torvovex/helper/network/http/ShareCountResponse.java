package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonCodeResponse;

import org.xutils.http.annotation.HttpResponse;

/**
 * How many shares or views the user has made today.
 */
@HttpResponse(parser = JsonRespParser.class)
public class ShareCountResponse extends CommonCodeResponse {
    public ShareCount data;

    public static class ShareCount {
        public int share_count;
    }
}

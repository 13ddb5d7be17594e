/*
 * Carries the credited cash in data.cash as a string; a reply without data leaves it unreadable.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonCodeResponse;

import org.xutils.http.annotation.HttpResponse;

/**
 * Cash credited for an exchanged red packet.
 */
@HttpResponse(parser = JsonRespParser.class)
public class RedCashResponse extends CommonCodeResponse {
    public RedCash data;

    public static class RedCash {
        public String cash;
    }
}

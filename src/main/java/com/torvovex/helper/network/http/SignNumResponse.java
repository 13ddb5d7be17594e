package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonCodeResponse;

import org.xutils.http.annotation.HttpResponse;

/**
 * Sign-in reward totals and consecutive sign-in days for Taobao and JD.
 */
@HttpResponse(parser = JsonRespParser.class)
public class SignNumResponse extends CommonCodeResponse {
    public SignNum data;

    public static class SignNum {
        public int tbSum;
        public int jdSum;
        public int tbSignTimes;
        public int jdSignTimes;
    }
}

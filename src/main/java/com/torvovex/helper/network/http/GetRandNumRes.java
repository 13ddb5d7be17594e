/*
 * Carries the red packet amount in data.num as a string, so callers must parse it before doing
 * arithmetic.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonCodeResponse;

import org.xutils.http.annotation.HttpResponse;

/**
 * Amount of the new-user red packet.
 */
@HttpResponse(parser = JsonRespParser.class)
public class GetRandNumRes extends CommonCodeResponse {
    public RandNum data;

    public static class RandNum {
        public String num;
    }
}

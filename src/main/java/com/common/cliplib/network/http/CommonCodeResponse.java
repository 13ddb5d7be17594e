package com.common.cliplib.network.http;

import org.xutils.http.annotation.HttpResponse;

/**
 * Reply of the rebate api: {code, msg, data}, code 200 on success; subclasses declare data.
 */
@HttpResponse(parser = ClipJsonRespParser.class)
public class CommonCodeResponse {

    private int code;

    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

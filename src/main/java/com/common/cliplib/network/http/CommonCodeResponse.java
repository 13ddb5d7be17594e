package com.common.cliplib.network.http;

/**
 * Reply of the rebate api: {code, msg, data}, code 200 on success; subclasses declare data.
 */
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

package com.common.cliplib.network.http;

/**
 * Reply that reports success by state, with the server's message; subclasses declare data.
 */
public class CommonResponse {

    private boolean state;

    private String msg;

    public boolean isState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }
}

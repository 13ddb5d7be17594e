package com.torvovex.helper.network.http;

import org.xutils.http.annotation.HttpResponse;

/**
 * Reply of the encrypted api actions: whether the action succeeded and the server's message.
 */
@HttpResponse(parser = JsonRespParser.class)
public class EncryptCommonResponse {

    private boolean success;

    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}

package com.torvovex.helper.network.http;

/**
 * Sends the user's text to the chat robot; code is the text.
 */
public class AiParams extends GetCommonParams {
    private String uuid;
    private String code;

    public AiParams(String uri) {
        super(uri);
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setCode(String code) {
        this.code = code;
    }
}

package com.torvovex.helper.network.http;

/**
 * Asks for the current share picture.
 */
public class ShareImgParams extends EncryptCommonParams {
    public String appid;

    public ShareImgParams(String uri) {
        super(uri);
    }
}

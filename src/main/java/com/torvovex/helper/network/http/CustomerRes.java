package com.torvovex.helper.network.http;

import org.xutils.http.annotation.HttpResponse;

/**
 * Encrypted customer service contact (action getKefu); kefu is the QQ number.
 */
@HttpResponse(parser = JsonRespParser.class)
public class CustomerRes extends EncryptCommonResponse {
    public String kefu;
}

package com.torvovex.helper.network.http;

import org.xutils.http.annotation.HttpResponse;

/**
 * Encrypted reply with the link of the user's share QR code image.
 */
@HttpResponse(parser = JsonRespParser.class)
public class QrCodeRes extends EncryptCommonResponse {
    private String codeimg;

    public String getCodeimg() {
        return codeimg;
    }
}

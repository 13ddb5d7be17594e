package com.torvovex.helper.network.http;

/**
 * Asks for an SMS verification code for a phone number (action sendCaptcha).
 */
public class GetVerifyParams extends EncryptCommonParams {
    private String phone;
    private String jgRegId;

    public GetVerifyParams(String uri) {
        super(uri);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setJgRegId(String jgRegId) {
        this.jgRegId = jgRegId;
    }
}

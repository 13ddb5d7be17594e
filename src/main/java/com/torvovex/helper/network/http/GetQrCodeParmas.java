/*
 * Builds the QR code request from the platform, the push registration id and the account id, each
 * set by its own setter; QrCodeRes carries the image link back.
 */
package com.torvovex.helper.network.http;

/**
 * Asks for the user's share QR code (action getQcode).
 */
public class GetQrCodeParmas extends EncryptCommonParams {
    private String platform;
    private String jgRegId;
    private String accid;

    public GetQrCodeParmas(String uri) {
        super(uri);
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setJgRegId(String jgRegId) {
        this.jgRegId = jgRegId;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }
}

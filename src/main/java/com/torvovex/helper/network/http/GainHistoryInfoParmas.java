package com.torvovex.helper.network.http;

/**
 * Asks how an item's price compares with its history (action lastPrice).
 */
public class GainHistoryInfoParmas extends EncryptCommonParams {
    private String commission;
    private String price;

    public GainHistoryInfoParmas(String uri) {
        super(uri);
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}

package com.torvovex.helper.network.http;

/**
 * Searches coupons and shopping strategies by keyword; an empty keyword asks for random ones.
 */
public class AiFindGoodsParams extends GetCommonParams {
    private String uuid;
    public String keyword;

    public AiFindGoodsParams(String uri) {
        super(uri);
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}

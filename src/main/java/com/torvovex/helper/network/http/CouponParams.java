package com.torvovex.helper.network.http;

/**
 * Pages through a coupon feed or a keyword search; dstate is sent only when set.
 */
public class CouponParams extends GetCommonParams {
    private String channel;
    private Integer dstate;
    private int page;
    private String keyword;

    public CouponParams(String uri) {
        super(uri);
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDstate(int dstate) {
        this.dstate = dstate;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}

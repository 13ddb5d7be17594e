package com.torvovex.helper.network.http;

/**
 * Pages through the goods a user subscribed to for price drops (action itemManageList).
 */
public class CouponHistoryParams extends EncryptCommonParams {
    private int page;
    private String accid;
    private String jgRegId;

    public CouponHistoryParams(String uri) {
        super(uri);
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public void setJgRegId(String jgRegId) {
        this.jgRegId = jgRegId;
    }
}

/*
 * Holds the JD good and its coupon as Gson fills them from the jd coupon reply, with commission
 * and coupon amount kept as text. toString lists every field except imgUrl.
 */
package com.common.cliplib.network.data;

import java.io.Serializable;

/**
 * A JD good with its coupon, as the jd api returns it.
 */
public class JdCouponModel implements Serializable {
    public String skuId;
    public String goodsName;
    public String imgUrl;
    /**
     * Parsed as a float, unlike the text amounts below.
     */
    public float wlUnitPrice;
    public String keplerUrls;
    private String commission;
    private String couponamount;

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getCouponamount() {
        return couponamount;
    }

    public void setCouponamount(String couponamount) {
        this.couponamount = couponamount;
    }

    @Override
    public String toString() {
        return "JdCouponModel{skuId=" + skuId + ", goodsName=" + goodsName + ", wlUnitPrice=" + wlUnitPrice
                + ", commission=" + commission + ", couponamount=" + couponamount + ", keplerUrls=" + keplerUrls + "}";
    }
}

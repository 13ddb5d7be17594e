/*
 * A read-only holder with only getters declared; no constructor or setter here assigns the fields,
 * so each getter returns whatever the field was filled with elsewhere, or null.
 */
package com.garnotia.coupon.lib.network.db;

/**
 * A stored Taobao coupon: item, link, picture, commission and coupon amount.
 */
public class CouponInfo {
    private String itemId;
    private String title;
    private String longUrl;
    private String picUrl;
    private String commission;
    private String ulanpricce;

    public String getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public String getLongUrl() {
        return longUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getCommission() {
        return commission;
    }

    public String getUlanpricce() {
        return ulanpricce;
    }
}

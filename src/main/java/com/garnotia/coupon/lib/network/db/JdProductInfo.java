package com.garnotia.coupon.lib.network.db;

/**
 * A stored JD product: ware id, title, price, links, commission and coupon amount.
 */
public class JdProductInfo {
    public String wareId;
    public String title;
    public long modifyTime;
    public float dredisPrice;
    public String keplerUrls;
    public String imageUrl;
    public String commission;
    public String ulandPrice;
}

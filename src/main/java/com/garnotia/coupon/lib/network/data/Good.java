package com.garnotia.coupon.lib.network.data;

/**
 * A good found by a Taobao search: title, price, monthly sales and seller type (1 for Tmall).
 */
public class Good {
    public String title;
    public String reserve_price;
    public String volume;
    public int user_type;

    @Override
    public String toString() {
        return "Good{title=" + title + ", reserve_price=" + reserve_price + ", volume=" + volume
                + ", user_type=" + user_type + "}";
    }
}

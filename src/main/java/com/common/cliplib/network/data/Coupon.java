package com.common.cliplib.network.data;

import java.io.Serializable;

/**
 * A good with its coupon as the coupon api returns it: the converted long url and short url, the
 * coupon amount (ulanprice), price and commission.
 */
public class Coupon implements Serializable {
    private String itemId;
    private String title;
    private String pic;
    private String longurl;
    private String newurl;
    private String newcoupon;
    /**
     * 券面额
     */
    public String ulanprice;
    public String discountprice;
    public String commission;
    /**
     * 0: 淘宝, 1: 京东
     */
    public int plat;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getLongurl() {
        return longurl;
    }

    public void setLongurl(String longurl) {
        this.longurl = longurl;
    }

    public String getNewurl() {
        return newurl;
    }

    public String getNewcoupon() {
        return newcoupon;
    }

    public void setNewcoupon(String newcoupon) {
        this.newcoupon = newcoupon;
    }
}

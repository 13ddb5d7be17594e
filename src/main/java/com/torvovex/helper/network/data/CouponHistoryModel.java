/*
 * Serializable product record with prices, links and display data. Its only constructor sets seven
 * fields; the rest keep Java defaults until assigned directly.
 */
package com.torvovex.helper.network.data;

import java.io.Serializable;

public class CouponHistoryModel implements Serializable{
    public String benefit_text;
    public String text;
    public float price;
    public float couponprice;
    public float rebate_price;
    public String h5;
    public String longurl;
    public String href;

    public String logo;
    public String plat;
    public String name;
    public String image;
    public long itemid;

    public int type;
    public float last_price;
    public float history_price;
    public String platform;


    public int m;

    /**
     * Arguments map to fields by position, with couponprice passed before price.
     */
    public CouponHistoryModel(long itemid,String image, String name, float couponprice, float price, String h5, String longurl) {
        this.itemid = itemid;
        this.image = image;
        this.name = name;
        this.couponprice = couponprice;
        this.price = price;
        this.h5 = h5;
        this.longurl = longurl;
    }
}

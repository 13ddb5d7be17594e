/*
 * Plain goods record whose constructor sets seven fields; couponprice, the history, last and
 * rebate prices, and m stay at zero until assigned directly.
 */
package com.torvovex.helper.network.data;

public class SubscribeGoodsModel {
    public float couponprice;
    public float cutPrice;
    public float price;
    public String longurl;
    public String h5;
    public String image;
    public String itemid;
    public String name;

    public float history_price;
    public float last_price;
    public float rebate_price;

    public int m;

    /**
     * Arguments map to fields by position, and the fourth sets cutPrice, not couponprice.
     */
    public SubscribeGoodsModel(String itemid, String image, String name, float cutPrice, float price, String h5, String longurl) {
        this.itemid = itemid;
        this.image = image;
        this.name = name;
        this.cutPrice = cutPrice;
        this.price = price;
        this.h5 = h5;
        this.longurl = longurl;
    }
}

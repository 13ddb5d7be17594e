/*
 * A serializable data holder for one stream entry: public fields carry text, image, price, timing
 * and link values, with an optional list of nested ItemBean entries. The two helper methods read
 * the integer istaobao flag; there are no accessors or validation.
 */
package com.common.cliplib.network.data;

import java.io.Serializable;
import java.util.List;

public class MainInfoStreamModel implements Serializable {
    public String id;
    public String name;
    public String listid;
    public String pic;
    public String piclist;
    public String title;
    public String subtitle;
    public String type;
    public String img;
    public String url;
    public String time;
    public String cream;
    public String zhekou;
    public String oldprice;
    public String showdate;
    /**
     * Unset int fields such as itemNum, area, pageNum and istaobao default to 0 after
     * construction, while unset String and List fields stay null.
     */
    public int itemNum;
    public String platform;
    public String plat;
    public String description;
    public String gid;
    public String quan_type;
    public int area;
    public String viewnum;
    public String low_price;
    public String favourcount;
    public String updatetime;
    public String href;
    public String h5;
    public String logo;
    public String pkg;
    public int istaobao;
    public int pageNum;
    public long addtime;
    /**
     * Position an online card is inserted at in the stream, and the card as JSON.
     */
    public int insertNum;
    public String online_card_str;
    public String start_time;
    public String end_time;


    public String server_time;

    public String text;
    public String price;
    public String bizsourcename;
    public String benefit_text;
    public String other_last_price;

    public String last_price;
    public String activity_time;
    /**
     * No initializer, so label and item are null until assigned; readers must check before
     * iterating.
     */
    public List<String> label;

    public List<ItemBean> item;

    public String utime;

    public boolean shareRedPakage;
    public boolean schemeRedPakage;

    /**
     * Starts false and nothing here changes it.
     */
    public boolean haveShow = false;

    /**
     * istaobao 1: opens in Taobao; 2: in the Taobao special-offer app.
     */
    public boolean Istaobao() {
        // True only when istaobao is exactly 1; the default 0 or any other value gives false.
        return istaobao == 1;
    }

    /**
     * True only for 2, so at most one of Istaobao() and IsTaobaoTejia() can be true.
     */
    public boolean IsTaobaoTejia() {
        return istaobao == 2;
    }

    /**
     * Being a static nested class, ItemBean holds no reference to an enclosing MainInfoStreamModel
     * and serializes on its own.
     */
    public static class ItemBean implements Serializable {
        public String nid;
        public String title;
        public String cdescription;
        public String commission;
        public String couponprice;
        public String couponend;
        public String pic;
        public String price;
        public String url;
        public String platform;
        public String id;
        public int m;
        public String low_price;
        /**
         * rebate_price, history_price and last_price are floats defaulting to 0, while price and
         * low_price are Strings.
         */
        public float rebate_price;
        public float history_price;
        public String h5;
        public String ctitle;
        public String cimage;

        public float last_price;
        public String text;
        public String type;

        public String href;
        public String plat;
    }

}

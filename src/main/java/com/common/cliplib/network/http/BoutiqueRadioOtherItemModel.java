package com.common.cliplib.network.http;

import java.io.Serializable;

/**
 * A related entry of a radio: a must-buy list (detail_list), a ranking or another category/brand.
 */
public class BoutiqueRadioOtherItemModel implements Serializable {
    public String type;
    public String other_type;
    public String id;
    public String title;
    public String name;
    public String img;
    public String price;
    public int shop_count;
    public String platform;
    public String url;
    public String h5;
    public String href;
}

package com.common.cliplib.network.http;

import java.io.Serializable;
import java.util.List;

/**
 * A price-comparison radio: a brand, category or single good, its cheapest platform, an optional
 * brand/category activity, the same good on other platforms and related lists.
 */
public class BoutiqueRadioModel implements Serializable {
    /**
     * brand、category 或单品
     */
    public String type;
    public String id;
    public String name;
    public String standard_name;
    public String img;
    public String price;
    public String low_price;
    public String other_last_price;
    public String label;
    public String plat;
    public String platform;
    public String other_name;
    public int shop_count;
    public String url;
    public String href;
    public String logo;
    public String benefit_text;
    public String activity_name;
    public String activity_logo;
    public String activity_img;
    public String activity_url;
    public List<BoutiqueRadioItemModel> plat_item;
    public List<BoutiqueRadioOtherItemModel> other_product;
}

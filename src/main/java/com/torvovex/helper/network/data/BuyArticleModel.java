package com.torvovex.helper.network.data;

import java.io.Serializable;
import java.util.List;

/**
 * A must-buy article with its goods; passed between screens as a Serializable extra.
 */
public class BuyArticleModel implements Serializable {
    public String id;
    public String name;
    public String url;
    public String piclist;
    public String showdate;
    public int page;
    public int area;
    public boolean shareRedPakage;
    public boolean schemeRedPakage;
    public List<BuyArticleItemModel> item;
}

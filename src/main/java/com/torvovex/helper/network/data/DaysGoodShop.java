package com.torvovex.helper.network.data;

/**
 * A shop of the day with its name and three pictures.
 */
public class DaysGoodShop {
    public String name;
    public String img1;
    public String img2;
    public String img3;
}

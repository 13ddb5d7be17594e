/*
 * Same outer shape as ScWorthBuy01Response: a code plus brand and category lists. Its item types
 * carry different fields, however, so a reply must be parsed into the matching class.
 */
package com.torvovex.helper.network.http;

import java.io.Serializable;
import java.util.List;

public class ScWorthBuy02Response {

    public int code;

    public BrandCategoryData data;

    public static class BrandCategoryData implements Serializable {
        public String plat;
        public List<Brand> brand;
        public List<Category> category;
    }

    /**
     * Category items here are titled entries with an image, a type and a time, all Strings.
     */
    public static class Category implements Serializable{
        public String id;
        public String title;
        public String img;
        public String type;
        public String platform;
        public String time;
        public String h5;
    }

    /**
     * Prices are Strings, and image_list is a single String, not a list.
     */
    public static class Brand implements Serializable{
        public String id;
        public String title;
        public String price;
        public String last_price;
        public String image_list;
        public String href;
        public String label;
        public String h5;
    }
}

/*
 * Plain holder for a brand and category reply, with a code and one data object. It has no base
 * class and declares no @HttpResponse parser.
 */
package com.torvovex.helper.network.http;

import java.io.Serializable;
import java.util.List;

public class ScWorthBuy01Response {

    public int code;

    public BrandCategoryData data;

    /**
     * plat is a String here, unlike the int plat in ScMainParams.
     */
    public static class BrandCategoryData implements Serializable{

        public String plat;
        public List<Brand> brand;
        public List<Category> category;
    }

    /**
     * Category and Brand declare the same nine String fields but are separate types, so one cannot
     * be assigned where the other is expected.
     */
    public static class Category implements Serializable {
        public String id;
        public String benefit_text;
        public String brand_name;
        public String url;
        public String logo;
        public String label;
        public String pic;
        public String platform;
        public String h5;
    }

    public static class Brand implements Serializable {
        public String id;
        public String benefit_text;
        public String brand_name;
        public String url;
        public String logo;
        public String label;
        public String pic;
        public String platform;
        public String h5;
    }
}

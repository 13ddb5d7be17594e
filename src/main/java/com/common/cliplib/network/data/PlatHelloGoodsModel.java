package com.common.cliplib.network.data;

import java.util.List;

/**
 * Goods greeted on opening a shopping app: brand activities or goods of that platform.
 */
public class PlatHelloGoodsModel {
    public List<PlatHelloGoodsItemModel> brand;

    public static class PlatHelloGoodsItemModel {
        public String id;
        public String title;
        public String brand_name;
        public String benefit_text;
        public String pic;
        public String image_list;
        public String logo;
        public String price;
        public String last_price;
        public String label;
        public String url;
        public String h5;
        public String href;
    }
}

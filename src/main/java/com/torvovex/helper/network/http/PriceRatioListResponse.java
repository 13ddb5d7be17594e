package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.ClipJsonRespParser;
import com.common.cliplib.network.http.CommonCodeResponse;

import java.io.Serializable;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 计算到手价
 */
@HttpResponse(parser = ClipJsonRespParser.class)
public class PriceRatioListResponse extends CommonCodeResponse {

    public int total_count;
    public List<PriceRatioListModel> data;

    /**
     * name String 品牌名
     * standards_count Integer 款式数量
     * shop_count Integer 商铺数量
     * discount Float 折扣（满200打几折）
     * discount2 Float 其余折扣（一万左右随机）
     * price Float 到手价
     * product_id Integer 品牌id
     * product_img URL, String 品牌图片
     * url String 指向品牌路由链接
     * kind_id Integer 二级目录id
     */
    public static class PriceRatioListModel implements Serializable{

        /**
         * Stays false until a caller sets it, because no constructor argument covers it.
         */
        public boolean schemeRedPakage = false;//是否计算到手价验证
        public String name;
        public int standards_count;
        public int shop_count;
        public float discount;
        public float discount2;
        public float price;
        public float original_price;
        public int product_id;
        public String product_img;
        public String url;
        public int kind_id;
        /**
         * 0 is the unset default; 1 and 2 are the two promo kinds.
         */
        public int promoType = 0;//是现金券还是分享红包   1、 2
        public float default_price;
        /** Low-price badge read back by the list: 0 unknown, 1 and 2 the two badges, 3 none. */
        public int m;

        /**
         * Takes eleven values; original_price, default_price and schemeRedPakage are left at their
         * defaults and must be assigned separately.
         */
        public PriceRatioListModel(String name, int standards_count, int shop_count, float discount, float discount2, float price, int product_id, String product_img, String url, int kind_id, int promoType) {
            this.name = name;
            this.standards_count = standards_count;
            this.shop_count = shop_count;
            this.discount = discount;
            this.discount2 = discount2;
            this.price = price;
            this.product_id = product_id;
            this.product_img = product_img;
            this.url = url;
            this.kind_id = kind_id;
            this.promoType = promoType;
        }
    }
}

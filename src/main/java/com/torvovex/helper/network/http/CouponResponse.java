package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonResponse;
import com.torvovex.helper.network.data.CouponModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Page of a coupon feed or search; product is the compared item a search may head with.
 */
@HttpResponse(parser = JsonRespParser.class)
public class CouponResponse extends CommonResponse {
    private int total;
    private List<CouponModel> data;
    public ProductModel product;

    public int getTotal() {
        return total;
    }

    public List<CouponModel> getData() {
        return data;
    }

    public static class ProductModel {
        public int id;
        public String name;
        public String img;
        public String url;
        public float price;
        public float discount;
        public int standards_count;
        public int shop_count;
    }
}

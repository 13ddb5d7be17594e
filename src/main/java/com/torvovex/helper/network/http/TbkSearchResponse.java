/*
 * Search response built with ClipJsonRespParser: data holds a CouponModel list in item, one
 * ProductItem in product and an int total.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.ClipJsonRespParser;
import com.common.cliplib.network.http.CommonCodeResponse;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.data.ProductItem;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = ClipJsonRespParser.class)
public class TbkSearchResponse extends CommonCodeResponse {

    public DataBean data;

    public static class DataBean {
        public List<CouponModel> item;
        public ProductItem product;
        public int total;
    }
}

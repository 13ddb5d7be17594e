package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonCodeResponse;

import org.xutils.http.annotation.HttpResponse;

/**
 * The newest single-product offer; edit_time grows when the offer changes.
 */
@HttpResponse(parser = JsonRespParser.class)
public class NewProductResponse extends CommonCodeResponse {
    public NewProduct data;

    public static class NewProduct {
        public int id;
        public String img;
        public int edit_time;
    }
}

/*
 * Extends EncryptCommonResponse, so success and msg come along with the category list; each
 * CatModel pairs a category id string with its name.
 */
package com.torvovex.helper.network.http;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Encrypted coupon categories (action getCouponCat).
 */
@HttpResponse(parser = JsonRespParser.class)
public class CategroryResponse extends EncryptCommonResponse {
    public List<CatModel> data;

    public static class CatModel {
        public String catID;
        public String catName;
    }
}

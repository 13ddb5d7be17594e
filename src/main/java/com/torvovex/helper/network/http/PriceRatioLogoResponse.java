/*
 * Holds the brand tabs of the price comparison list, each model giving a brand id, logo image and
 * title as strings.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonCodeResponse;

import java.io.Serializable;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Brands of the price comparison list, each with its logo.
 */
@HttpResponse(parser = JsonRespParser.class)
public class PriceRatioLogoResponse extends CommonCodeResponse {
    public List<PriceRatioLogoModel> data;

    /**
     * Implements Serializable and has only String fields, so a whole model can be written with
     * Java serialization.
     */
    public static class PriceRatioLogoModel implements Serializable {
        public String brand_id;
        public String img;
        public String title;
    }
}

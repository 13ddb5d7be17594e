package com.torvovex.helper.network.http;

import com.torvovex.helper.network.data.SelectBannerModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Encrypted banners of the category selection page (action getBanner).
 */
@HttpResponse(parser = JsonRespParser.class)
public class BannerResponse extends EncryptCommonResponse {
    public List<SelectBannerModel> data;
}

package com.torvovex.helper.network.http;

import com.torvovex.helper.network.data.AdModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Encrypted list of ads.
 */
@HttpResponse(parser = JsonRespParser.class)
public class AdResponse extends EncryptCommonResponse {

    private List<AdModel> data;

    /** How often the position's ad shows: "once", "open", otherwise daily. */
    private String title;

    public String getTitle() {
        return title;
    }

    public List<AdModel> getData() {
        return data;
    }
}

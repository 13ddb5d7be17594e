package com.torvovex.helper.network.http;

import org.xutils.http.RequestParams;
import org.xutils.http.app.ParamsBuilder;

/**
 * Plain request without the encrypted common fields, mostly sent with GET.
 */
public class GetCommonParams extends RequestParams {

    public GetCommonParams(String uri) {
        super(uri);
    }

    public GetCommonParams(String uri, ParamsBuilder builder, String[] signs, String[] cacheKeys) {
        super(uri, builder, signs, cacheKeys);
    }
}

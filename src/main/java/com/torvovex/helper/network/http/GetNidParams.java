/*
 * Request parameters for a coupon search by nid. Both constructor forms pass unchanged to
 * GetCommonParams.
 */
package com.torvovex.helper.network.http;

import org.xutils.http.app.ParamsBuilder;

/**
 * 券搜索
 */
public class GetNidParams extends GetCommonParams {
    public String nid;

    public GetNidParams(String appApi, ParamsBuilder builder, String[] registration_id, String[] mcom) {
        super(appApi, builder, registration_id, mcom);
    }

    public GetNidParams(String uri) {
        super(uri);
    }
}

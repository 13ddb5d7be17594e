/*
 * Request parameters for a paged notice list. All three CommonRebateParams constructor forms pass
 * through unchanged, and page is the only added field.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

import org.xutils.http.app.ParamsBuilder;

public class GetConsultParams extends CommonRebateParams {

    public GetConsultParams(String appApi, ParamsBuilder builder, String[] registration_id, String[] mcom) {
        super(appApi, builder, registration_id, mcom);
    }

    public GetConsultParams(String uri) {
        super(uri);
    }

    public GetConsultParams(String uri, String key) {
        super(uri, key);
    }

    /**
     * 公告id
     */
    public int page;

}

/*
 * Request parameters, keyed by account id, for the list returned in GetProgramRes. All three
 * CommonRebateParams constructor forms pass through unchanged.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

import org.xutils.http.app.ParamsBuilder;

public class GetProgramParams extends CommonRebateParams {

    public GetProgramParams(String appApi, ParamsBuilder builder, String[] registration_id, String[] mcom) {
        super(appApi, builder, registration_id, mcom);
    }

    public GetProgramParams(String uri) {
        super(uri);
    }

    public GetProgramParams(String uri, String key) {
        super(uri, key);
    }

    /**
     * accid号
     */
    public String accid;

}

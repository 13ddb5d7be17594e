/*
 * Request parameters for the empty-page recommendation, adding a plat field to CommonRebateParams.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

import org.xutils.http.app.ParamsBuilder;

public class EmptyRecommonParams extends CommonRebateParams{

    public String plat;

    public EmptyRecommonParams(String uri) {
        super(uri);
    }

    /**
     * Passes a caller-supplied ParamsBuilder and the two string arrays unchanged to
     * CommonRebateParams.
     */
    public EmptyRecommonParams(String appApi, ParamsBuilder builder, String[] registration_id, String[] mcom) {
        super(appApi, builder, registration_id, mcom);
    }
}

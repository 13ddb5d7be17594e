/*
 * Request parameters for looking up one coupon by its reminder keyword, for a given user and
 * channel app id.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

public class CouponWordParams extends CommonRebateParams {
    public CouponWordParams(String uri) {
        super(uri);
    }

    public String keyword;

    public String accid;

    public String app_id;
}

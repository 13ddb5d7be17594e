/*
 * Request parameters for a per-month lookup; data is a plain string, so the caller must format the
 * year and month itself.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

/**
 * 根据月份查询
 */
public class CouponLogByDataParams extends CommonRebateParams {

    public String accid;
    public String data; // 日期   2018-10

    public CouponLogByDataParams(String callbackFlag) {
        super(callbackFlag);
    }
}

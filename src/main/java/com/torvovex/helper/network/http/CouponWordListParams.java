/*
 * Request parameters for fetching the coupon reminder keyword list. Besides what
 * CommonRebateParams adds, they carry only the channel app id.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

/**
 * 优惠提醒口令列表
 */
public class CouponWordListParams extends CommonRebateParams {

    /**
     * 返回信息接口路径
     *
     **/
    public CouponWordListParams(String uri) {
        super(uri);
    }

    /**
     * 渠道号
     */
    public String app_id;
}

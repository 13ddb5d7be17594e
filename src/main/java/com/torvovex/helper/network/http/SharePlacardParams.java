/*
 * Request parameters that add no fields of their own; only the callback flag reaches
 * CommonRebateParams.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

/**
 * 分享类型
 */
public class SharePlacardParams extends CommonRebateParams {

    public SharePlacardParams(String callbackFlag) {
        super(callbackFlag);
    }
}

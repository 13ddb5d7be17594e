/*
 * Request parameters for the main list by platform. num starts at 10 unless the caller changes it,
 * while plat starts at 0.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

public class ScMainParams extends CommonRebateParams {


    public ScMainParams(String uri){
        super(uri);
    }

    /**
     * 商品内容数量
     */
    public int num = 10;
    /**
     * 渠道
     */
    public int plat;
}

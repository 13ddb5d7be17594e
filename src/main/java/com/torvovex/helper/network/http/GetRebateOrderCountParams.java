/*
 * Request parameters for counting a user's orders between starttime and endtime, both longs, for
 * one platform type and app id.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

/**
 * 用户订单数量
 */
public class GetRebateOrderCountParams extends CommonRebateParams {

    /**
     * Only the uri form is offered. Every field stays at its Java default until the caller sets
     * it, so starttime and endtime remain 0 if left unset.
     */
    public GetRebateOrderCountParams(String uri){
        super(uri);
    }

    /**
     * 用户accid
     */
    public String accid;

    /**
     * 最大值是 2^64-1
     算法:当前unix毫秒数*（最大订单数据长度）+ 当前订单在当分钟中的值
     */
    public long starttime;

    /**
     * 最大值是 2^64-1
     算法:当前unix毫秒数*（最大订单数据长度）+ 当前订单在当分钟中的值
     */
    public long endtime;

    /**
     *       1：淘宝，2：京东，3：拼多多
     */
    public String type;
	
	/**
     *       APP ID，每个平台给每个APP起一个唯一的ID
     */
    public String appid;
}

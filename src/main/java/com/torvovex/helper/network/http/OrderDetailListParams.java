/*
 * Request parameters for order details: accid, agent_status as a string, and an int moneytype that
 * stays 0 unless it is set.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

/**
 * 订单明细流水
 */
public class OrderDetailListParams extends CommonRebateParams {
    public OrderDetailListParams(String callbackFlag) {
        super(callbackFlag);
    }

    /**
     * 用户ID
     */
    public String accid;

    public int moneytype;
    public String agent_status; // 2表示已结算，3表示未结算
}

/*
 * Request parameters for bill records; revenue_type is sent as a String even though it takes the
 * numeric values 1, 2 or 3.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

/**
 * 获取账单记录(仅代理用户)
 */
public class RecordIncomeListParams extends CommonRebateParams {
    public RecordIncomeListParams(String callbackFlag) {
        super(callbackFlag);
    }

    /**
     * 用户ID
     */
    public String accid;

    /**
     * 可取值为1 - 整个账单  2- 仅粉丝贡献 3- 仅自购获利
     */
    public String revenue_type;
}

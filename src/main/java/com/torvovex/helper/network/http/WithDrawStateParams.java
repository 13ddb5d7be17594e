/*
 * Request parameters describing one record: ctime, accid, appid and money as strings and an int id
 * that stays 0 unless set.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

public class WithDrawStateParams extends CommonRebateParams {

    public WithDrawStateParams(String callbackFlag) {
        super(callbackFlag);
    }

    public String ctime;
    public String accid;
    public String appid;
    public int    id;
    public String money;
}

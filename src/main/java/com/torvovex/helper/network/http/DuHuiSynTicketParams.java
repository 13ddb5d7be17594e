/*
 * Request parameters for syncing one coupon, identified by its nid, together with the phone id and
 * account id.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

public class DuHuiSynTicketParams extends CommonRebateParams {


    public DuHuiSynTicketParams(String uri){
        super(uri);
    }

    /**
     * 券ID
     */
    public String nid;
    /**
     * 手机唯一标识
     */
    public String phoneid;
    /**
     * 设备号
     */
    public String accid;

}

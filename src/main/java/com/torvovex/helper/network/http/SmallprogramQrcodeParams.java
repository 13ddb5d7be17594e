/*
 * Request parameters that pair an int id, 0 unless set, with the user id accid.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

/**
 * 小程序账户分享二维码
 */
public class SmallprogramQrcodeParams extends CommonRebateParams {

    public int id;
    public String accid;

    public SmallprogramQrcodeParams(String callbackFlag) {
        super(callbackFlag);
    }
}

package com.common.cliplib.network.http;

/**
 * Claims a red envelope of a type (and type_name, event_code) for the device, and for the account
 * with its WeChat or Taobao openid when logged in.
 */
public class RedEnvelopeParams extends CommonRebateParams {
    public String appid;
    public String uuid;
    public String accid;
    public String wxopenid;
    public String tbopenid;
    public int type;
    public int type_name;
    public int event_code;
    public int num;
    public int page;
    public int area;
    public String xcx_id;

    public RedEnvelopeParams(String uri) {
        super(uri);
    }
}

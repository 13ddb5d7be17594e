package com.torvovex.helper.network.http;

/**
 * Logs in by WeChat, Taobao or phone (action userLoginNew); carries the same account fields as a
 * registration.
 */
public class LoginParams extends BindInfoParams {

    public LoginParams(String uri) {
        super(uri);
    }

    /**
     * The WeChat uid is sent as wxopenid, the name LoginRes reads it back from.
     */
    public void setWxUid(String wxUid) {
        setWxopenid(wxUid);
    }
}

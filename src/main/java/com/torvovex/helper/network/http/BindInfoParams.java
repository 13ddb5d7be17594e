/*
 * Carries the account fields for a registration or profile edit: a phone number with its SMS
 * captcha, WeChat and Taobao identity fields, and the push registration id. Each field has its own
 * setter and stays null until set. It extends EncryptCommonParams, and LoginParams reuses all of
 * these fields, so a field added here also reaches login requests.
 */
package com.torvovex.helper.network.http;

/**
 * Registers an account or edits its profile (actions userReg, userEdit).
 */
public class BindInfoParams extends EncryptCommonParams {
    /**
     * jgRegId is also sent by GetVerifyParams, CouponHistoryParams and GetQrCodeParmas under the
     * same name.
     */
    private String jgRegId;
    private String regtype;
    private String phone;
    private String captcha;
    private String accid;
    private String name;
    private String sex;
    /**
     * wxopenid and appwxopenid are two separate WeChat ids; LoginParams.setWxUid writes only
     * wxopenid.
     */
    private String wxopenid;
    private String appwxopenid;
    private String wxname;
    private String wximage;
    private String wxsex;
    /**
     * tbopenid and tbuserid are separate Taobao ids, each set on its own.
     */
    private String tbopenid;
    private String tbuserid;
    private String tbname;
    private String tbimage;
    private String tbsex;

    public BindInfoParams(String uri) {
        super(uri);
    }

    public void setJgRegId(String jgRegId) {
        this.jgRegId = jgRegId;
    }

    public void setRegtype(String regtype) {
        this.regtype = regtype;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setWxopenid(String wxopenid) {
        this.wxopenid = wxopenid;
    }

    public void setAppwxopenid(String appwxopenid) {
        this.appwxopenid = appwxopenid;
    }

    public void setWxname(String wxname) {
        this.wxname = wxname;
    }

    public void setWximage(String wximage) {
        this.wximage = wximage;
    }

    public void setWxsex(String wxsex) {
        this.wxsex = wxsex;
    }

    public void setTbopenid(String tbopenid) {
        this.tbopenid = tbopenid;
    }

    public void setTbuserid(String tbuserid) {
        this.tbuserid = tbuserid;
    }

    public void setTbname(String tbname) {
        this.tbname = tbname;
    }

    public void setTbimage(String tbimage) {
        this.tbimage = tbimage;
    }

    public void setTbsex(String tbsex) {
        this.tbsex = tbsex;
    }
}

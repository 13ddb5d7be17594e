/*
 * Reply for login. It is listed in JsonRespParser for decryption, so the body is decrypted before
 * Gson maps it onto these private fields by name. Most fields have a getter and setter, but
 * agent_type has only a getter, and the wxopenid field is exposed as WxUid. Renaming a field
 * changes the JSON key it binds to.
 */
package com.torvovex.helper.network.http;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonRespParser.class)
public class LoginRes extends EncryptCommonResponse {

    /**
     * 用户accid
     */
    private String accid;

    /**
     * 时间戳
     */
    private long timestamp;

    /**
     * 用户手机号
     */

    private String phone;

    /**
     * 用户手机的用户名字段——缺省
     */

    private String name;

    /**
     * 用户头像链接
     */
    private String image;

    /**
     * 用户性别1为男，0为女。
     */


    private String sex;

    /**
     * 用户淘宝名
     */
    private String tbname;
    /**
     * 用户淘宝头像链接
     */
    private String tbimage;

    /**
     * 用户淘宝头像性别1为男，0为女。
     */


    private String tbsex;
    /**
     * 微信用户名
     */

    private String wxname;
    /**
     * 微信头像链接
     */
    private String wximage;
    /**
     * 微信用户性别1为男，0为女。
     */


    private String wxsex;
    /**
     * 0客户端注册（手机号注册），1平台注册
     */

    private String regtype;

    /**
     * 淘宝 openid
     */
    private String tbopenid;

    /**
     * 微信 openid
     */
    private String wxopenid;

    /**
     * 公众号的 openid
     */
    private String appwxopenid;

    /**
     * 异常状态，如果有这个东西，就要封号
     */

    private int exception_state;

    /**
     * 注册时间
     */

    private long register_time;

    /**
     * 淘宝id
     */
    private String tbuserid;

    /**
     * Gson fills this by field name even though no setter exists, so outside parsing it is
     * read-only.
     */
    private String agent_type;

    public String getAgent_type() {
        return agent_type;
    }

    /**
     * register_time and timestamp hold the received longs unchanged. Unlike the CouponWord
     * getters, no scaling happens here.
     */
    public long getRegister_time() {
        return register_time;
    }

    public void setRegister_time(long register_time) {
        this.register_time = register_time;
    }

    /**
     * Stays 0 when the reply omits it, since Gson leaves an absent int at its default.
     */
    public int getException_state() {
        return exception_state;
    }

    public void setException_state(int exception_state) {
        this.exception_state = exception_state;
    }

    public String getAppwxopenid() {
        return appwxopenid;
    }

    public void setAppwxopenid(String appwxopenid) {
        this.appwxopenid = appwxopenid;
    }

    public String getTbuserid() {
        return tbuserid;
    }

    public void setTbuserid(String tbuserid) {
        this.tbuserid = tbuserid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWxsex() {
        return wxsex;
    }

    public void setWxsex(String wxsex) {
        this.wxsex = wxsex;
    }

    public String getTbsex() {
        return tbsex;
    }

    public void setTbsex(String tbsex) {
        this.tbsex = tbsex;
    }

    /**
     * sex, tbsex and wxsex are Strings, so the 1 and 0 codes from the field comments arrive as
     * text and must be compared as strings.
     */
    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTbopenid() {
        return tbopenid;
    }

    public void setTbopenid(String tbopenid) {
        this.tbopenid = tbopenid;
    }

    /**
     * Returns the wxopenid field. The method name differs from the JSON key, which stays wxopenid.
     */
    public String getWxUid() {
        return wxopenid;
    }

    /**
     * Writes wxopenid. Renaming this method leaves parsing untouched; renaming the field would
     * not.
     */
    public void setWxUid(String wxopenid) {
        this.wxopenid = wxopenid;
    }

    public String getWxname() {
        return wxname;
    }

    public void setWxname(String wxname) {
        this.wxname = wxname;
    }

    public String getTbname() {
        return tbname;
    }

    public void setTbname(String tbname) {
        this.tbname = tbname;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public String getWximage() {
        return wximage;
    }

    public void setWximage(String wximage) {
        this.wximage = wximage;
    }

    public String getTbimage() {
        return tbimage;
    }

    public void setTbimage(String tbimage) {
        this.tbimage = tbimage;
    }

    /**
     * regtype is also a String, so its 0 and 1 codes arrive as text.
     */
    public String getRegtype() {
        return regtype;
    }

    public void setRegtype(String regtype) {
        this.regtype = regtype;
    }
}

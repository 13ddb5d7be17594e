/*
 * Request parameters for a product's subscribed-price state, built on EncryptCommonParams. Here
 * plat is an int code and id is the product's id on that platform.
 */
package com.torvovex.helper.network.http;

public class GetSubPriceStateParams extends EncryptCommonParams {

    public GetSubPriceStateParams(String uri){
        super(uri);
    }

    /**
     * 商品在平台的id
     */
    public String id;
    /**
     * 用户id
     */
    public String accid;
    /**
     * 设备推送id，
     */
    public String jgRegId;
    /**
     * 类型 1为淘宝，2为天猫，3为拼多多，4为京东，5为唯品会，6为苏宁，7为亚马逊
     */
    public int plat;

}

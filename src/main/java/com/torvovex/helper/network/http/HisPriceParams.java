/*
 * Request parameters for a product's price history, built on EncryptCommonParams and keyed by
 * platform code and product id.
 */
package com.torvovex.helper.network.http;

public class HisPriceParams extends EncryptCommonParams {

    public HisPriceParams(String uri) {
        super(uri);
    }

    /**
     * 类型 1为淘宝，2为天猫，3为拼多多，4为京东，5为唯品会，6为苏宁，7为亚马逊
     */
    public int plat;
    /**
     * 商品在平台的id
     */
    public String id;

}

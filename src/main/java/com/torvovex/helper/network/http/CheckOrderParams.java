/*
 * Request parameters for checking one user's orders by a list of order ids, with the app id and a
 * type string. Only the uri constructor is offered.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

import java.util.List;

public class CheckOrderParams extends CommonRebateParams {

    /**
     * 返回信息接口路径
     **/
    public CheckOrderParams(String uri) {
        super(uri);
    }

    /**
     * 用户accid
     */
    public String accid;

    /**
     * 多个用","分割开来
     */
    public List<String> orderid;

    /**
     * APP ID，每个平台给每个APP起一个唯一的ID
     */
    public String appid;

    public String type;
}

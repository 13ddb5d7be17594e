/*
 * Request parameters for submitting a user's orders: account id, order id list, app id, type and
 * push id. They reach CommonRebateParams through the uri constructor.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

import java.util.List;

/**
 * 提交订单
 */
public class CommitAllOrderParams extends CommonRebateParams {

    public CommitAllOrderParams(String uri){
        super(uri);
    }

    /**
     * USER  ACCID
     */
    public String accid;

    /**
     *       多个用","分割开来
     */
    public List<String> orderid;

    /**
     * APP ID，每个平台给每个APP起一个唯一的ID
     */
    public String appid;

    public String type;

    /**
     * 用户推送id，拿不到默认值为：newMessage
     */
    public String registration_id;
}

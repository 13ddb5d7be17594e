/*
 * Request parameters recording a share, all set by the caller as ints. type gives the conversion
 * kind, type_name the share source and flag the record kind.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

public class ShareCountParams extends CommonRebateParams {

    public String uuid;
    public String appid;
    /**
     * 1-链接转链，2-短链转链
     */
    public int type;

    /**
     * 分享记录 1-复制+粘贴推广 2-信息流推广
     */
    public int type_name;

    public ShareCountParams(String uri) {
        super(uri);
    }

    /***
     * 用户accid
     */
    public String accid;


     /**
     * 1, 完整记录
     * 2, 私密记录
     */
    public int flag;
}

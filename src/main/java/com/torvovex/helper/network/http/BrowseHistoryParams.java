/*
 * Request parameters for one page of a user's browse history, sent through the uri constructor of
 * CommonRebateParams.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

public class BrowseHistoryParams extends CommonRebateParams {

    public String accid;

    public BrowseHistoryParams(String uri){
        super(uri);
    }

    /**
     * 浏览量唯一标识
     */
    public int page;

}

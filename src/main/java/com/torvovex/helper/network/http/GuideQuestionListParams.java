/*
 * Request parameters for the guide question list. The caller sets initial and times after
 * construction, and times starts at 0.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

/**
 * 操作指南
 */
public class GuideQuestionListParams extends CommonRebateParams {

    public GuideQuestionListParams(String uri){
        super(uri);
    }

    /**
     * initial 1无需返回常见问题列表，2需要返回常见问题列表
     */
    public String initial;
    /**
     * times=0默认获取的是前5条信息,stimes-=1就是获取的数据为10条，一次类推，来一次新的下拉刷新就让times+1
     */
    public int times;
}

/*
 * Request parameters for the main info stream, with all three CommonRebateParams constructor forms
 * passed through. The caller sets the user ids, the first and latest refresh times, and the choice
 * mode.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

import org.xutils.http.app.ParamsBuilder;

public class MainInfoStreamParams extends CommonRebateParams {

    public MainInfoStreamParams(String appApi, ParamsBuilder builder, String[] registration_id, String[] mcom) {
        super(appApi, builder, registration_id, mcom);
    }

    public MainInfoStreamParams(String uri) {
        super(uri);
    }

    public MainInfoStreamParams(String uri, String key) {
        super(uri, key);
    }
    /**
     * 用户id
     */
    public String accid;

    /**
     * Kept separate from accid; nothing here copies one into the other.
     */
    public String uid;

    /**
     * 最新刷新推荐时间
     */
    public long lastDataTime;

    /**
     * 第一次刷新时间
     */
    public long firstDataTime;
    /**
     * 设备号
     */
    public String act;

    /**
     * 1-智能推荐  2-推荐数据
     * 空-默认
     */
    public int if_choice;
}

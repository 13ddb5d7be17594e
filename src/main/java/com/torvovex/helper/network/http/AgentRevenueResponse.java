/*
 * Response for agent revenue: the @HttpResponse annotation has xUtils build it with
 * ClipJsonRespParser, and data holds the revenue breakdown in item plus a phone_number string.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.ClipJsonRespParser;
import com.common.cliplib.network.http.CommonCodeResponse;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = ClipJsonRespParser.class)
public class AgentRevenueResponse extends CommonCodeResponse {

    public DataBean data;

    public static class DataBean {
        public AgentRevenueModel item;

        public String phone_number;

        /**
         * Every amount is a double, so sums of several fields can show binary rounding; for
         * example, 0.1 + 0.2 gives 0.30000000000000004.
         */
        public static class AgentRevenueModel {
            // 总收益：已结算的+未结算的
            public double now_total_money;
            // 已结算收益金额
            public double last_total_money;
            // 未结算收益金额
            public double now_agent_money;
            // 已结算---自己下单
            public double now_order_money;
            // 已结算---粉丝下单
            public double last_order_money;
            // 已结算---红包
            public double last_red_envelope_money;
            // 未结算---红包
            public double now_red_envelope_money;
            // 粉丝返点
            public double last_agent_money;

            public double user_cashed_money;

            // 是否是新版代理
            public int status;
        }
    }
}

/*
 * Balance response: data holds one WithdrawStateModel with a pay_status code, ids, a float money
 * balance and two long timestamps.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.ClipJsonRespParser;
import com.common.cliplib.network.http.CommonCodeResponse;

import org.xutils.http.annotation.HttpResponse;

/**
 * 我的钱包余额
 */
@HttpResponse(parser = ClipJsonRespParser.class)
public class WithDrawStateRespond extends CommonCodeResponse {

    public WithdrawStateModel data;

    public static class WithdrawStateModel {

        public int pay_status;         // 0:审核中, 1:审核失败, 2:审核成功
        public String app_id;          // 店铺拓展码
        public String account;        // 用户ID
        public float money;          // 当前余额
        /**
         * Held as long, unlike the String time fields in the other responses; the unit is not
         * given.
         */
        public long ctime;            // 订单生成时间
        public long utime;            // 更新操作时间
        public int id;
    }
}

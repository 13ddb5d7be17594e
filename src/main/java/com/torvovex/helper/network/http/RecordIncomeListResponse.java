/*
 * Response for bill records: data holds two float totals, a record count and the entries, each
 * with a money string, an int type and a date string.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.ClipJsonRespParser;
import com.common.cliplib.network.http.CommonCodeResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = ClipJsonRespParser.class)
public class RecordIncomeListResponse extends CommonCodeResponse {

    /**
     * item : [{"money":"0.22","type":3,"update_time":"2018-11-01"},{"money":"0.14","type":2,"update_time":"2018-11-01"}]
     * agent_total_money : 0.36
     * red_envelope_total_money : 0.00
     * total : 2
     */

    public DataBean data;

    public static class DataBean {
        /**
         * In the sample, agent_total_money 0.36 equals the sum of the two item amounts, 0.22 +
         * 0.14.
         */
        public float agent_total_money;
        public float red_envelope_total_money;
        public int total;
        public List<RecordIncomeItemModel> item;

        public static class RecordIncomeItemModel {
            /**
             * money : 0.22
             * type : 3
             * update_time : 2018-11-01
             */

            public String money;
            public int type;
            public String update_time;
        }
    }
}

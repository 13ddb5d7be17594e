/*
 * Response for an invitation list: data carries the totals invite_agent_total, total,
 * simple_user_total and agent_total_money, plus the invited users in item as InvitationItemModel
 * records.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.ClipJsonRespParser;
import com.common.cliplib.network.http.CommonCodeResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = ClipJsonRespParser.class)
public class InvitationListResponse extends CommonCodeResponse {

    public DataBean data;

    public static class DataBean {
        public int invite_agent_total;
        /**
         * Stored as a float, which keeps only about seven significant digits.
         */
        public float agent_total_money;
        public int total;
        public int simple_user_total;
        public String phone_number;
        public List<InvitationItemModel> item;

        /**
         * Every field, including start_time and agent_type, is a String, so any date or type
         * comparison has to parse it first.
         */
        public static class InvitationItemModel {
            public String agent_type;
            public String phone_number;
            public String name;
            public String parents_accid;
            public String image;
            public String start_time;
            public String accid;
        }
    }
}

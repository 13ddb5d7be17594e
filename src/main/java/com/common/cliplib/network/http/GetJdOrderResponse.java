package com.common.cliplib.network.http;

import java.util.List;

/**
 * A page of JD orders: ret_code 0 on success, the deals and the paging cursor.
 */
public class GetJdOrderResponse {
    public int ret_code;
    public int current_page;
    public int last_page;
    public List<JdOrderDealModel> deal_list;

    public static class JdOrderDealModel {
        public String deal_id;
    }
}

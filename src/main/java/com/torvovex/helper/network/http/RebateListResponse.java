/*
 * Holds a page of rebate orders under data, together with the user's cashed and income totals and
 * an order count.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonCodeResponse;
import com.torvovex.helper.network.data.RebateListItemModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Page of rebate orders with the user's withdrawable and total income.
 */
@HttpResponse(parser = JsonRespParser.class)
public class RebateListResponse extends CommonCodeResponse {
    public RebateData data;

    public static class RebateData {
        public float user_cashed_money;
        public float user_income_money;
        /**
         * count is sent apart from list and is not checked against the list's size here.
         */
        public int count;
        public List<RebateListItemModel> list;
    }
}

/*
 * Reply for one page of the user's withdrawals: its nested data holds the withdrawn total as a
 * float, a count and the list of withdrawal items, parsed by JsonRespParser.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonCodeResponse;
import com.torvovex.helper.network.data.WithdrawalsListItemModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Page of the user's withdrawals with the total withdrawn.
 */
@HttpResponse(parser = JsonRespParser.class)
public class WithdrawalsResponse extends CommonCodeResponse {
    public WithdrawalsData data;

    public static class WithdrawalsData {
        public float money;
        public int count;
        public List<WithdrawalsListItemModel> list;
    }
}

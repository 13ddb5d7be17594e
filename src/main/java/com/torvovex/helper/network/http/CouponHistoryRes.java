/*
 * Holds one page of the user's history: data pairs a total with this page's list of
 * CouponHistoryModel entries.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonCodeResponse;
import com.torvovex.helper.network.data.CouponHistoryModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Encrypted page of the user's browse history.
 */
@HttpResponse(parser = JsonRespParser.class)
public class CouponHistoryRes extends CommonCodeResponse {
    /**
     * Both total and list sit inside data, so a reply without data leaves neither readable.
     */
    public HistoryData data;

    public static class HistoryData {
        public int total;
        public List<CouponHistoryModel> list;
    }
}

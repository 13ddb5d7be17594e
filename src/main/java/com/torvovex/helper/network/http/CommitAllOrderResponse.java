package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonCodeResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Per-order result of an order import; mtime is the server time of the import.
 */
@HttpResponse(parser = JsonRespParser.class)
public class CommitAllOrderResponse extends CommonCodeResponse {
    public CommitData data;

    public static class CommitData {
        public long mtime;
        public List<ResultData> orderlist;
    }

    public static class ResultData {
        public int orderCode;
    }
}

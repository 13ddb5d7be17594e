/*
 * Holds the claimed red packets: the outer data object wraps an inner list also named data, so
 * callers read data.data.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonCodeResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * The red packets a user already claimed.
 */
@HttpResponse(parser = JsonRespParser.class)
public class GetAllRedResponse extends CommonCodeResponse {
    public AllRedData data;

    /**
     * A null outer data leaves no list to read, so check it before reaching data.data.
     */
    public static class AllRedData {
        public List<AllRedList> data;
    }

    public static class AllRedList {
        public int type;
        public int page;
        public int num;
        public int type_name;
    }
}

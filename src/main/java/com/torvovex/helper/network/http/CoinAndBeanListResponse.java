/*
 * Holds one platform's sign-in reward log: data wraps a list of entries, each with its platform
 * code, reward amount and creation time.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonCodeResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Sign-in rewards of one platform (1 Taobao coins, 2 JD beans).
 */
@HttpResponse(parser = JsonRespParser.class)
public class CoinAndBeanListResponse extends CommonCodeResponse {
    public CoinAndBeanData data;

    public static class CoinAndBeanData {
        public List<CoinAndBeanModel> list;
    }

    public static class CoinAndBeanModel {
        public int platform;
        public int num;
        /**
         * create_time is kept as the server's string and is not parsed here.
         */
        public String create_time;
    }
}

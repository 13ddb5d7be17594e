package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonCodeResponse;

import java.io.Serializable;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Surprise words that unlock a share red packet while they are valid.
 */
@HttpResponse(parser = JsonRespParser.class)
public class SurpriseWordResponse extends CommonCodeResponse {
    public List<SurpWord> data;

    public static class SurpWord implements Serializable {
        public int id;
        public String name;
        public String keyword;
        private long begin_time;
        private long end_time;

        /**
         * Seconds from the server, returned in milliseconds.
         */
        public long getBegin_time() {
            return begin_time * 1000L;
        }

        public long getEnd_time() {
            return end_time * 1000L;
        }
    }
}

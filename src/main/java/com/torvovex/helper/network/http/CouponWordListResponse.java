/*
 * Reply holding the coupon reminder keywords, decoded by ClipJsonRespParser into a code and a list
 * of CouponWord entries. Each entry keeps its begin and end values exactly as received and scales
 * them only when they are read through its getters.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.ClipJsonRespParser;
import com.common.cliplib.network.http.CommonResponse;

import java.io.Serializable;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 优惠卷的口令提醒列表
 */
@HttpResponse(parser = ClipJsonRespParser.class)
public class CouponWordListResponse extends CommonResponse {

    /**
     * code
     */
    public  int code;

    /**
     * 列表
     */
    public List<CouponWord> data;

    public static class CouponWord implements Serializable{

        /**
         * 口令唯一code
         */
        public String keyword;
        /**
         * 口令提醒标题
         */
        public String title;
        /**
         * 口令提醒文字
         */
        public String message;

        /**
         * 口令开始时间友情提示
         */
        private long begin_time;
        /**
         * 口令结束时间友情提示
         */
        private long end_time;

        /**
         * Gson fills the private field directly, so the scaling by 1000 happens only here, on each
         * read. A stored 1500 reads back as 1500000.
         */
        public long getBegin_time() {
            return begin_time*1000L;
        }

        /**
         * Applies the same scaling by 1000 as getBegin_time.
         */
        public long getEnd_time() {
            return end_time*1000L;
        }
    }
}

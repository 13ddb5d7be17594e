/*
 * Response for share posters: data is PlacardResult, a paging wrapper whose own data list holds
 * Placard entries.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.ClipJsonRespParser;
import com.common.cliplib.network.http.CommonCodeResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = ClipJsonRespParser.class)
public class SharePlacardResponse extends CommonCodeResponse {

    public PlacardResult data;

    public static class PlacardResult {

        /**
         * current_page : 1
         * last_page : 1
         * per_page : 5
         * total : 5
         */

        public int current_page;
        /**
         * The sample fits on one page: total 5 with per_page 5 gives last_page 1, so current_page
         * 1 is also the last.
         */
        public int last_page;
        public int per_page;
        public int total;
        public List<Placard> data;
    }

    /**
     * Declared directly inside the response rather than inside PlacardResult, though
     * PlacardResult's list is the one place that uses it.
     */
    public static class Placard {
        /**
         * appid : 176
         * title : 分享注册海报
         * id : 2
         * channel :
         * type_id : 39
         * status : 1
         */

        public String appid;
        public String img;
        public String title;
        public int id;
        public String channel;
        public int type_id;
        public int status;
    }
}

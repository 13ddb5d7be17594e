/*
 * Response type for a card list. The xutils HttpResponse annotation names ClipJsonRespParser to
 * turn the response body into this object. Its data field holds a prompt string and a list of card
 * entries, and each entry is a flat set of public fields filled from the JSON. Status fields come
 * from CommonCodeResponse.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.ClipJsonRespParser;
import com.common.cliplib.network.http.CommonCodeResponse;

import java.io.Serializable;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = ClipJsonRespParser.class)
public class SpeechCardListRes extends CommonCodeResponse {

    public SpeechCardListModel data;

    /**
     * Both nested classes are non-static inner classes, so the language requires an enclosing
     * SpeechCardListRes instance to create either of them.
     */
    public class SpeechCardListModel implements Serializable{
        public String                 prompt;
        public List<SpeechCardModel > list;
    }

    public class SpeechCardModel implements Serializable{

        public int    id;
        public String title;
        public String pic;
        public String price;
        public String last_price;
        /**
         * addtime is a long, while updatetime, start_time and end_time are strings, so code that
         * reads times must handle the two forms separately.
         */
        public long   addtime;
        public String updatetime;
        public String platform;
        public String type;
        public String text;
        public String href;
        public String subtitle;
        public String h5;
        public String label_3;
        public String w_label;
        public int    parentid;
        public String label_1;
        public String label_2;
        public String zhekou;
        public String start_time;
        public String end_time;
        public String shop;
        public String sellername;
        public int    lower;
        public int    brand_id;
        public String history_label;
        public String plat;
        public String title2;

    }
}

/*
 * Serializable holder for a speech recognition reply: a best result string plus a nested origin
 * result whose result lists the recognized words and the uncertain words.
 */
package com.torvovex.helper.network.data;

import java.io.Serializable;
import java.util.List;

public class BaiduSpeechModel implements Serializable {
    public OriginResultModel origin_result;
    public String best_result;

    public static final class OriginResultModel implements Serializable {
        public ResultModel result;

    }

    public static final class ResultModel implements Serializable {
        public List<String> word;
        public List<String> uncertain_word;
    }
}

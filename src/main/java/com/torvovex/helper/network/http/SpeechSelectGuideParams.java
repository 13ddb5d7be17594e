/*
 * Request parameters carrying a question id and a type, sent to the URL path given to the
 * CommonRebateParams constructor.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

public class SpeechSelectGuideParams extends CommonRebateParams{

    public String question_id;
    public String type;

    public SpeechSelectGuideParams(String urlPath) {
        super(urlPath);
    }
}

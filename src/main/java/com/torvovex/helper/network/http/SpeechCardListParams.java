/*
 * Request parameters for the speech card list, holding one keyword.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

public class SpeechCardListParams extends CommonRebateParams {


    public SpeechCardListParams(String uri){
        super(uri);
    }

    public String keyword;

}

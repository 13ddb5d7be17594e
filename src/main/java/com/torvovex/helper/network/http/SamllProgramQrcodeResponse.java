/*
 * Response whose data is a bare String; the sample value is a root-relative file path rather than
 * a full URL.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.ClipJsonRespParser;
import com.common.cliplib.network.http.CommonCodeResponse;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = ClipJsonRespParser.class)
public class SamllProgramQrcodeResponse extends CommonCodeResponse {

    /**
     * data : /App/upload/poster_apps/1536306059_1294607508.png
     */

    public String data;
}

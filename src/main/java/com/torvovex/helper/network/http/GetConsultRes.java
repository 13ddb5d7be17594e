/*
 * Reply holding a list of ConsultModel entries, decoded by ClipJsonRespParser, with the result
 * code inherited from CommonCodeResponse.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.ClipJsonRespParser;
import com.common.cliplib.network.http.CommonCodeResponse;
import com.torvovex.helper.network.data.ConsultModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = ClipJsonRespParser.class)
public class GetConsultRes extends CommonCodeResponse {


    public List<ConsultModel> data;

}

/*
 * Response whose data field is an ExclusiveStewardModel with qrcode and weixin strings; the
 * annotation has xUtils build it with ClipJsonRespParser.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.ClipJsonRespParser;
import com.common.cliplib.network.http.CommonCodeResponse;
import com.torvovex.helper.network.data.ExclusiveStewardModel;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = ClipJsonRespParser.class)
public class ExclusiveStewardRes extends CommonCodeResponse {
	public ExclusiveStewardModel data;
}

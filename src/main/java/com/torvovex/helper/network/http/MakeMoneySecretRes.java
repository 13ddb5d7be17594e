/*
 * Response whose data is a MakeMoneySecretModel holding the item list and count; xUtils builds it
 * with ClipJsonRespParser, as the annotation sets.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.ClipJsonRespParser;
import com.common.cliplib.network.http.CommonCodeResponse;
import com.torvovex.helper.network.data.MakeMoneySecretModel;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = ClipJsonRespParser.class)
public class MakeMoneySecretRes extends CommonCodeResponse {
	public MakeMoneySecretModel data;
}

/*
 * Response whose data holds a phone_data list of strings, one phone_number string and an int named
 * item, not a list.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.ClipJsonRespParser;
import com.common.cliplib.network.http.CommonCodeResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = ClipJsonRespParser.class)
public class WithDrawSendSmsRes extends CommonCodeResponse{
	
	public SendSmsModel data;
	
	public class SendSmsModel  {
		public List<String> phone_data;
		public String phone_number;
		public int item;
	}
}

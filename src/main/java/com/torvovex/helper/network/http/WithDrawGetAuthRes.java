/*
 * Response whose data is a GetAuthModel holding an auth string, phone details, counts and an
 * AllAuthInfo block of per-feature flags.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.ClipJsonRespParser;
import com.common.cliplib.network.http.CommonCodeResponse;

import java.io.Serializable;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = ClipJsonRespParser.class)
public class WithDrawGetAuthRes extends CommonCodeResponse {

	public GetAuthModel data;

	/**
	 * Non-static inner classes, so each GetAuthModel or AllAuthInfo instance needs an enclosing
	 * WithDrawGetAuthRes.
	 */
	public class GetAuthModel implements Serializable {
		public String auth;
		public String phone_number;
		public int count;
		public String order_num;
		public AllAuthInfo all_auth;
	}

	/**
	 * Every flag here is a String, so a check must compare text such as "1", not the number 1.
	 */
	public class AllAuthInfo implements Serializable {
		public String id;
		public String accid;
		public String find_nums;          	// 查找序号
		public String jd_auth;         		// 是否允许JD
		public String tb_auth;         		// 是否允许TB
		public String sms_auth;        		// 短信抢单是否允许   1:表示通过0表示不通过
		public String active_auth;       	// 活动越线是否允许   1:表示通过0表示不通过
		public String window_auth;     		// 是否显示活动专用窗口   1:表示通过0表示不通过
		public String phone_auth;             // 是否允许APP登录  1:表示通过0表示不通过
		public String phone_nums;             // 允许前2个月APP登录  的次数
	}
}

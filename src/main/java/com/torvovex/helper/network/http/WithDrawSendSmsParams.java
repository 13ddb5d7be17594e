/*
 * Request parameters with two strings, account for the user and send_type, added to
 * CommonRebateParams.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

public class WithDrawSendSmsParams extends CommonRebateParams {

	public WithDrawSendSmsParams(String callbackFlag) {
		super(callbackFlag);
	}
	
	// 用户id
	public String account;
	public String send_type;

}
